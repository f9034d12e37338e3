<%@ page contentType="text/plain;charset=UTF-8" %>Logged on: <%= session.getAttribute("userInfo") %>
