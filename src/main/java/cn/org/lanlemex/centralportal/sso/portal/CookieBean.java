/*
 * Finds a request cookie by exact, case-sensitive name and returns the value of the first match,
 * or null when the request has no cookies or none matches.
 */
package cn.org.lanlemex.centralportal.sso.portal;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CookieBean {
    public static String getCookieValue( HttpServletRequest request, String name ) {
        Cookie[] cookies = request.getCookies();
        if ( cookies != null ) {
            for ( Cookie cookie : cookies ) {
                if ( cookie.getName().equals( name ) )
                    return cookie.getValue();
            }
        }
        return null;
    }
}
