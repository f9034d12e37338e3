/*
 * Runs the single sign-on check for a business system's servlet filter. doFilter decides for each
 * request whether to intercept it. doUserLogin then turns the portal token into a local login, or
 * passes a failure code to errorProcess, which redirects to the portal or lets the request
 * continue. A request to <context>/REDIRECT whose "go" target lies on another host is answered by
 * doRedirect, which appends the portal token to that target. All settings come from the static
 * fields of ClientInitConfig, and a request attribute marks a request as handled so a later pass
 * of the filter over it skips the check.
 */
package cn.org.lanlemex.centralportal.sso.client;

import cn.org.lanlemex.centralportal.sso.portal.ServerSessionBean;
import cn.org.lanlemex.centralportal.sso.portal.SsoHelper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class SsoFilterHelper {
    public static void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain, FilterConfig filterConfig) throws IOException, ServletException {

        HttpServletRequest request = null;
        HttpServletResponse response = null;

        if (servletRequest instanceof HttpServletRequest) {
            request = (HttpServletRequest) servletRequest;
            response = (HttpServletResponse) servletResponse;

            // These CORS headers go on every HTTP response the filter sees, before any redirect or
            // chain call.
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS,DELETE,PUT");
            response.addHeader("Access-Control-Allow-Headers", "x-auth-token");

            String path = request.getContextPath();
            if(request.getRequestURI().equals(path + "/REDIRECT") ){
                String http_url_header = request.getScheme()+"://"+request.getServerName();
                String go = request.getParameter("go");
                if( StringUtils.isNotEmpty(go) &&  go.indexOf(http_url_header)==-1 ){
                    doRedirect(request,response,filterChain,request.getQueryString().replaceFirst("go=",""));
                    return;
                }
            }

            // 指定业务系统是否使用单点登录过滤器，配置为0时表示不使用（URL携带ssoFlag时仍处理）
            if (!"0".equals(ClientInitConfig.SUB_SYSTEM_USE_SSO_FILTER) || ClientInitConfig.SSO_FROM_URL_FLAG != null && ClientInitConfig.SSO_FROM_URL_FLAG.equals(request.getParameter(ClientConstant.FROM_URL_FLAG))) {
                // Reached when SUB_SYSTEM_USE_SSO_FILTER is anything but "0" (null included), or
                // when the ssoFlag parameter equals SSO_FROM_URL_FLAG; since && binds tighter than
                // ||, the flag test matters only when the setting is "0".
                ServletContext servletContext = null;
                if (filterConfig != null) {
                    servletContext = filterConfig.getServletContext();
                }
                Object key = request.getAttribute(ClientConstant.SSO_FILTER_PROCESSING);
                // The attribute lasts for the whole request, so when the filter runs again on a
                // forward or include, the second pass goes straight to the chain.
                if (key == null) {
                    // Set before the exclusion test, so excluded requests are marked as handled
                    // too.
                    request.setAttribute(ClientConstant.SSO_FILTER_PROCESSING, ClientConstant.SSO_FILTER_PROCESSING_VALUE);
                    // 排除的URL不做单点处理，直接放行
                    if (isExcludeURL(request)) {
                        filterChain.doFilter(servletRequest, servletResponse);
                        return;
                    }
                    //登 录用户的自动登录处理, 此处需要正确设置单点登录中心的信息
                    doUserLogin(request, response, servletContext, filterChain);
                } else {
                    filterChain.doFilter(request, response);
                }
                // Returning here stops the final chain call below from running after doUserLogin
                // or the chain call above has already handled the request.
                return;
            }
        }

        filterChain.doFilter(servletRequest, servletResponse);


    }

    /**
     * 将以小时为单位的过期时间转换为秒，无效时返回-1
     * @param expireTimeStr
     * @return
     */
    private static int getExpireTime(String expireTimeStr) {
        int expireTime = -1;
        if(expireTimeStr!=null && !"".equals(expireTimeStr))
        {
            try
            {
                // Hours to seconds: "2" gives 7200, while null, "" or non-numeric text gives -1.
                // Above 596523 hours the product no longer fits in an int and wraps around.
                expireTime = Integer.parseInt(expireTimeStr) * 60 * 60;
            }catch(Exception e){
                expireTime = -1;
            }
        }
        return expireTime;
    }
    /**
     * 门户服务跳转，将门户token附加到目标地址.
     */
    protected static void doRedirect(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain,String goUrl)
            throws IOException, ServletException {
        // With no portal token there is nothing to pass on, so the browser is sent to the portal
        // with the ticket-invalid code.
        String portalToken = SsoHelper.getTokenFromPortal(request);
        if (portalToken == null) {
            errorProcess(request, response, filterChain, ClientConstant.REDIRECT_MESSAGE_TICKET_INVALID);
            return;
        }
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Cache-Control", "no-cache");
        // The token is also sent as the x-auth-token header, which the CORS headers in doFilter
        // allow.
        response.setHeader("x-auth-token",portalToken);
        if(goUrl.indexOf("?")!=-1){
            goUrl = goUrl+"&PORTAL_AUTH_TOKEN="+portalToken;
        }else{
            goUrl = goUrl+"?PORTAL_AUTH_TOKEN="+portalToken;
        }
        response.sendRedirect(goUrl);
    }
    /**
     * 根据门户token进行用户自动登录.
     */
    protected static void doUserLogin(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, FilterChain filterChain)
            throws IOException, ServletException {
        // Only the portal token is required; a missing local token just forces the full login
        // below.
        String portalToken = SsoHelper.getTokenFromPortal(request);
        String localToken = SsoHelper.getTokenFromLocal(request);
        if (portalToken == null) {
            errorProcess(request, response, filterChain, ClientConstant.REDIRECT_MESSAGE_TICKET_INVALID);
            return;
        }
        // 判断本地token是否与门户token相同，如果相同 则表示用户已登录 直接通过过滤器 doFilter 否则本地无登录信息 通过doUserLogon进行用户自动登录处理
        if("FALSE".equalsIgnoreCase(ClientInitConfig.SSO_NO_SESSION_FLAG)  && localToken != null && !"".equals(localToken) && localToken.equals(portalToken)){
            // Shortcut taken only when SSO_NO_SESSION_FLAG is "FALSE" in any case and a non-empty
            // local token equals the portal token. With the flag unset or set to anything else,
            // every request fetches the user information again.
            filterChain.doFilter(request, response);
            return;
        }
        String userInfo = SsoHelper.getUserInfo(portalToken);
        // 返回的JSON中包含 state 和 authUserInfo 字段
        Gson gson = new Gson();
        // Gson returns null for null input, and the next test turns that into the request-invalid
        // redirect.
        Map jsonMap = gson.fromJson(userInfo, Map.class);
        // The state value must print as "true", so both a JSON boolean true and the string "true"
        // pass.
        if( jsonMap == null || !"true".equals(String.valueOf(jsonMap.get("state"))) ){
            errorProcess(request, response, filterChain, ClientConstant.REDIRECT_MESSAGE_REQUEST_INVALID);
            return;
        }
        // authUserInfo holds a JSON-encoded string, so it is parsed a second time; if the key is
        // absent, fromJson gets null, returns null, and the else branch runs.
        Map userMap = gson.fromJson((String)jsonMap.get("authUserInfo"), Map.class);

        if (userMap != null ) {	// 找到的是当前人员信息
            try {
                // The cookie is added before userLogon, so if the login throws, the cookie is
                // already on the response when the login-failed redirect is sent. maxAge -1 keeps
                // it for the browser session only, and path "/" shares it across the server.
                Cookie tokenCookie = new Cookie(ClientInitConfig.SSO_TICKET_COOKIE_NAME, portalToken);
                tokenCookie.setMaxAge(-1);//浏览器关闭后失效
                tokenCookie.setPath("/");//可在同一应用服务器内共享
                response.addCookie(tokenCookie);

                // Receives the full reply, not just authUserInfo. An exception from this call,
                // from creating the cookie or from writing the session turns into the login-failed
                // redirect.
                SsoHelper.userLogon(request, response, servletContext, userInfo);
                // 将门户token保存到业务系统的session
                request.getSession().setAttribute(ClientInitConfig.SSO_TICKET_COOKIE_NAME,portalToken);
            } catch (Exception e) {
                errorProcess(request, response, filterChain, ClientConstant.REDIRECT_MESSAGE_LOGIN_FAILED);
                return;
            }
            // Called outside the try, so exceptions from later filters or the servlet propagate
            // instead of becoming a login-failed redirect.
            filterChain.doFilter(request, response);
        } else {
            // Passes the ticket cookie name to ServerSessionBean.removeSession, then redirects
            // with the ticket-invalid code.
            ServerSessionBean.removeSession(request, ClientInitConfig.SSO_TICKET_COOKIE_NAME);
            errorProcess(request, response, filterChain, ClientConstant.REDIRECT_MESSAGE_TICKET_INVALID);
        }
    }

    /**
     * 错误处理
     */
    protected static void errorProcess(ServletRequest servletRequest, HttpServletResponse response, FilterChain filterChain, String message)
            throws IOException, ServletException {
        // A code that matches none of the branches leaves the response untouched and does not call
        // the chain.
        StringBuilder url = null;
        // Each portal code redirects to REDIRECT_TO_PORTAL_URL + "?redirectMsg=" + the code, e.g.
        // ".../login?redirectMsg=REDIRECT_MESSAGE_TICKET_INVALID"; when that URL is null or empty,
        // the request continues down the chain instead.
        if (ClientConstant.REDIRECT_MESSAGE_COOKIE_INVALID.equals(message)) {
            if (ClientInitConfig.REDIRECT_TO_PORTAL_URL == null || "".equals(ClientInitConfig.REDIRECT_TO_PORTAL_URL)) {
                filterChain.doFilter(servletRequest, response);
            } else {
                url = new StringBuilder();
                url.append(ClientInitConfig.REDIRECT_TO_PORTAL_URL)
                        .append("?redirectMsg=")
                        .append(ClientConstant.REDIRECT_MESSAGE_COOKIE_INVALID);
                response.sendRedirect(url.toString());
            }
        } else if (ClientConstant.REDIRECT_MESSAGE_REQUEST_INVALID.equals(message)) {
            if (ClientInitConfig.REDIRECT_TO_PORTAL_URL == null || "".equals(ClientInitConfig.REDIRECT_TO_PORTAL_URL)) {
                filterChain.doFilter(servletRequest, response);
            } else {
                url = new StringBuilder();
                url.append(ClientInitConfig.REDIRECT_TO_PORTAL_URL)
                        .append("?redirectMsg=")
                        .append(ClientConstant.REDIRECT_MESSAGE_REQUEST_INVALID);
                response.sendRedirect(url.toString());
            }
        }else if (ClientConstant.REDIRECT_MESSAGE_TICKET_INVALID.equals(message)) {
            if (ClientInitConfig.REDIRECT_TO_PORTAL_URL == null || "".equals(ClientInitConfig.REDIRECT_TO_PORTAL_URL)) {
                filterChain.doFilter(servletRequest, response);
            } else {
                url = new StringBuilder();
                url.append(ClientInitConfig.REDIRECT_TO_PORTAL_URL)
                        .append("?redirectMsg=")
                        .append(ClientConstant.REDIRECT_MESSAGE_TICKET_INVALID);
                response.sendRedirect(url.toString());
            }
        } else if (ClientConstant.REDIRECT_MESSAGE_SESSION_INVALID.equals(message)) {
            // Session expiry goes to SESSION_TIMEOUT_URL as it stands, with no redirectMsg
            // parameter.
            if (ClientInitConfig.SESSION_TIMEOUT_URL == null || "".equals(ClientInitConfig.SESSION_TIMEOUT_URL)) {
                filterChain.doFilter(servletRequest, response);
            } else {
                response.sendRedirect(ClientInitConfig.SESSION_TIMEOUT_URL);
            }
        } else if (ClientConstant.REDIRECT_MESSAGE_LOGIN_FAILED.equals(message)) {
            if (ClientInitConfig.REDIRECT_TO_PORTAL_URL == null || "".equals(ClientInitConfig.REDIRECT_TO_PORTAL_URL)) {
                filterChain.doFilter(servletRequest, response);
            } else {
                url = new StringBuilder();
                url.append(ClientInitConfig.REDIRECT_TO_PORTAL_URL)
                        .append("?redirectMsg=")
                        .append(ClientConstant.REDIRECT_MESSAGE_LOGIN_FAILED);
                response.sendRedirect(url.toString());
            }
        } else if (ClientConstant.REDIRECT_MESSAGE_LOGIN_FAILED.equals(message)) {
            if (ClientInitConfig.REDIRECT_TO_PORTAL_URL == null || "".equals(ClientInitConfig.REDIRECT_TO_PORTAL_URL)) {
                filterChain.doFilter(servletRequest, response);
            } else {
                url = new StringBuilder();
                url.append(ClientInitConfig.REDIRECT_TO_PORTAL_URL)
                        .append("?redirectMsg=")
                        .append(ClientConstant.REDIRECT_MESSAGE_LOGIN_FAILED);
                response.sendRedirect(url.toString());
            }
        }
    }
    /**
     * 该URL是否需要过滤
     */
    private static boolean isExcludeURL(HttpServletRequest request) {
        boolean ret = false;
        // Matches on the servlet path: for "/admin/users/list.do" it checks the full path, then
        // "/admin/users", "/admin" and finally "", so one entry excludes a whole subtree.
        String uri = request.getServletPath();
        // A null or empty servlet path is never excluded.
        if (uri == null || uri.length() <= 0) {
            return false;
        }
        if (ClientInitConfig.FILTER_EXCLUDE_URL.contains(uri)) {
            ret = true;
        }
        int idx = uri.lastIndexOf("/");
        String path = uri.substring(0, idx);
        do {
            if (ClientInitConfig.FILTER_EXCLUDE_URL.contains(path)) {
                ret = true;
                break;
            }
            // The loop ends once no "/" is left; because of the leading slash, the last candidate
            // checked is the empty string.
            idx = path.lastIndexOf("/");
            if (idx >= 0) {
                path = path.substring(0, idx);
            }
        } while (idx >= 0);
        if (!ret && ClientInitConfig.FILTER_EXCLUDE_URL.contains(uri)) {
            ret = true;
        }
        return ret;
    }

}
