/*
 * Removes one attribute from the caller's existing session; getSession(false) creates no session,
 * so nothing happens when none exists.
 */
package cn.org.lanlemex.centralportal.sso.portal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServerSessionBean {
    public static void removeSession( HttpServletRequest request, String name ) {
        HttpSession session = request.getSession( false );
        if ( session != null )
            session.removeAttribute( name );
    }
}
