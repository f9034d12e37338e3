/*
 * Keeps the application's logon state in the HTTP session. isAuthenticated counts a user as logged
 * on once a non-null "userInfo" attribute exists, and doUserLogon stores the user info string
 * under that same key, so the two methods must use the same name.
 */
package cn.org.lanlemex.example;

import cn.org.lanlemex.centralportal.sso.client.DisposeAppSession;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppSession implements DisposeAppSession {
    public boolean isAuthenticated(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, ServletContext context) {
        return httpServletRequest.getSession().getAttribute("userInfo") != null;
    }

    public void doUserLogon(HttpServletRequest req, HttpServletResponse res, ServletContext con, String userInfo) throws Exception {
        req.getSession().setAttribute("userInfo", userInfo);
    }
}
