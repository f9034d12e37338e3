/*
 * Checked exception for single sign-on failures, optionally carrying a message.
 */
package cn.org.lanlemex.centralportal.sso.portal;

public class SsoException extends Exception {
    private static final long serialVersionUID = 1L;

    public SsoException() {
    }

    public SsoException( String s ) {
        super( s );
    }
}
