/*
 * Holds the default ticket cookie name and the property keys for the cookie name and
 * session-timeout URL.
 */
package cn.org.lanlemex.centralportal.sso.portal;

public class Constant {
    public static String SSO_TICKET_COOKIE_NAME_DEFAULT = "centralportal_ticket_cookie";
    public static final String SSO_TICKET_COOKIE_NAME = "SSO_TICKET_COOKIE_NAME";
    public static final String SESSION_TIMEOUT_URL = "SESSION_TIMEOUT_URL";
}
