/*
 * Supports portal-side single sign-on: it finds the caller's token in a cookie, header, request
 * parameter or the session, fetches user details for a token over HTTP, and passes a logon to the
 * configured client class. The logon handler comes from BeanFactory, so one instance is built and
 * then shared by every call.
 */
package cn.org.lanlemex.centralportal.sso.portal;

import cn.org.lanlemex.centralportal.sso.client.ClientInitConfig;
import cn.org.lanlemex.centralportal.sso.client.DisposeAppSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sun.net.www.protocol.https.Handler;

public class SsoHelper {
    private static final String salt = "SALT_PLACEHOLDER";

    // 用户登录时调用该方法
    public static void userLogon( HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext, String userInfo ) throws Exception {
        // The class named by VERIFY_LOGIN_CLASS must implement DisposeAppSession, or this cast
        // throws ClassCastException.
        DisposeAppSession das = (DisposeAppSession) BeanFactory.getBean( ClientInitConfig.VERIFY_LOGIN_CLASS );
        das.doUserLogon( request, response, servletContext, userInfo );// 调用客户端
    }

    /**
     * Sends the token as a request header to GET_USER_URL and joins the response lines without
     * line breaks; returns null when nothing was read, which includes any request that throws,
     * since the exception is only printed.
     */
    public static String getUserInfo( String token ) {
        StringBuffer rs = new StringBuffer();
        String userInfo = null;
        BufferedReader br = null;
        InputStreamReader inputstreamreader = null;
        HttpURLConnection conn = null;
        try {
            String strurl = ClientInitConfig.GET_USER_URL;
            // The URL is built with an explicit HTTPS handler so an https address opens an
            // HttpsURLConnection; any other address is rebuilt with the default handler.
            URL url = new URL( null, strurl, new Handler() );

            if ( strurl.startsWith( "https://" ) ) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                url = new URL( strurl );
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setRequestProperty( "token", token );
            conn.setRequestProperty( "Content-type", "application/json" );
            // Connecting and reading may each wait up to 60 seconds.
            conn.setConnectTimeout( 60000 );
            conn.setReadTimeout( 60000 );
            conn.connect();
            inputstreamreader = new InputStreamReader( conn.getInputStream() );
            br = new BufferedReader( inputstreamreader );
            String line = "";
            while ( ( line = br.readLine() ) != null ) {
                rs.append( line );
            }
        } catch ( Exception e ) {
            System.out.println( e.getMessage() );
        } finally {
            if ( inputstreamreader != null ) {
                try {
                    inputstreamreader.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
            if ( conn != null ) {
                try {
                    conn.disconnect();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            if ( br != null ) {
                try {
                    br.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }

        if ( rs.length() > 0 )
            userInfo = rs.toString();
        return userInfo;
    }

    // 从首页获取token
    public static String getTokenFromPortal( HttpServletRequest request ) {
        // Lookup order is cookie, then the x-auth-token header, then the PORTAL_AUTH_TOKEN
        // parameter; an empty value falls through to the next source, so the result is null or
        // empty only when none of the three supplies one.
        String token = CookieBean.getCookieValue( request, ClientInitConfig.SSO_TICKET_COOKIE_NAME );
        if ( token == null || "".equals( token ) ) {
            token = request.getHeader( "x-auth-token" );
        }
        if ( token == null || "".equals( token ) ) {
            token = request.getParameter( "PORTAL_AUTH_TOKEN" );
        }
        return token;
    }

    // 从本地获取token
    public static String getTokenFromLocal( HttpServletRequest request ) {
        String token = "";
        if ( token == null || "".equals( token ) ) {
            // getSession() creates a session if none exists, so a missing token yields null rather
            // than an error.
            token = (String) request.getSession().getAttribute( ClientInitConfig.SSO_TICKET_COOKIE_NAME );
        }
        return token;
    }
}
