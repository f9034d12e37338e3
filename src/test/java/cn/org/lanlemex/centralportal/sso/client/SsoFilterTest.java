/*
 * Tests SsoFilter end to end. A Jetty server under /app puts the filter on every REQUEST and
 * FORWARD dispatch in front of three servlets, and LoginCenter answers the filter's user lookups
 * from stubs/tokens.properties. Each test sends real HTTP requests without following redirects,
 * then checks status codes, Location targets, headers and cookies. Tests overwrite
 * ClientInitConfig statics, and App counts logons in a static field. Both servers are shared, so
 * each test depends on settings restoring that state beforehand.
 */
package cn.org.lanlemex.centralportal.sso.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.lanlemex.centralportal.sso.portal.SsoException;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.LoginCenter;

public class SsoFilterTest {
    /**
     * Expected start of every refusal Location header; the tests append the reason code after
     * redirectMsg=.
     */
    private static final String PORTAL = "http://portal.example/login?redirectMsg=";
    private static HttpServer loginCenter;
    private static Server jetty;
    /**
     * Root URL of the /app context, set once Jetty has bound its port.
     */
    private static String base;

    /**
     * Application hook that the filter is configured to call (ClientInitConfigTest expects
     * VERIFY_LOGIN_CLASS to name it); a session with a "user" attribute counts as logged on.
     */
    public static class App implements DisposeAppSession {
        /**
         * Static, so the count is visible whichever instance the filter uses; tests compare it to
         * tell a reused session from a fresh logon.
         */
        static int logons;

        public boolean isAuthenticated(HttpServletRequest req, HttpServletResponse res, ServletContext con) {
            return req.getSession().getAttribute("user") != null;
        }

        public void doUserLogon(HttpServletRequest req, HttpServletResponse res, ServletContext con, String userInfo) throws Exception {
            // Counted before the check, so refused logons are counted too.
            logons++;
            // User info containing "locked" is refused with SsoException, which gives the tests a
            // failed logon to exercise.
            if (userInfo.contains("locked")) {
                throw new SsoException("locked");
            }
            req.getSession().setAttribute("user", userInfo);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port; settings reads it back to point GET_USER_URL
        // here.
        loginCenter = LoginCenter.start(0, "stubs/tokens.properties");
        jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS turns on HttpSession support, which App and the session tests need.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/app");
        // FORWARD makes forwarded requests pass through the filter a second time.
        context.addFilter(SsoFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD));
        // Mapped to "/", the default servlet, so it serves /page and every other unmatched path
        // and prints the session's "user" attribute.
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
                res.getWriter().print("page " + req.getSession().getAttribute("user"));
            }
        }), "/");
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
                req.getRequestDispatcher("/page").forward(req, res);
            }
        }), "/forward");
        // Fails on every call, so the tests can check that a servlet error after a successful
        // logon arrives as 500 and not as a portal redirect.
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
                throw new ServletException("page broken");
            }
        }), "/broken");
        jetty.setHandler(context);
        jetty.start();
        // getLocalPort gives the port actually bound, which is only known after start.
        base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/app";
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        loginCenter.stop(0);
    }

    @Before
    public void settings() {
        // Restores the classpath settings that earlier tests may have overwritten, then points
        // GET_USER_URL at this run's login center port.
        ClientInitConfig.refresh();
        ClientInitConfig.GET_USER_URL = "http://127.0.0.1:" + loginCenter.getAddress().getPort() + "/getUser";
        App.logons = 0;
    }

    /**
     * Headers come as name/value pairs: headers[0] is a name and headers[1] its value. An odd
     * count fails with ArrayIndexOutOfBoundsException when headers[i + 1] is read.
     */
    private static HttpURLConnection open(String path, String... headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so the tests can read the 302 and its Location.
        conn.setInstanceFollowRedirects(false);
        for (int i = 0; i < headers.length; i += 2) {
            conn.setRequestProperty(headers[i], headers[i + 1]);
        }
        return conn;
    }

    private static String setCookie(HttpURLConnection conn, String name) {
        for (String cookie : conn.getHeaderFields().get("Set-Cookie")) {
            if (cookie.startsWith(name + "=")) {
                return cookie;
            }
        }
        return null;
    }

    private static String session(HttpURLConnection conn) {
        // Keeps only the name=value part; for example "JSESSIONID=abc; Path=/app" becomes
        // "JSESSIONID=abc", ready to send back as a Cookie header.
        return setCookie(conn, "JSESSIONID").split(";")[0];
    }

    @Test
    public void tokenFromCookieHeaderOrParameterLogsOn() throws Exception {
        HttpURLConnection conn = open("/page", "Cookie", "centralportal_ticket_cookie=alice-token");
        assertEquals(200, conn.getResponseCode());
        assertTrue(new Scanner(conn.getInputStream()).nextLine().matches("page .*alice.*"));
        // The filter is expected to echo the ticket as a cookie on path /, plus CORS headers that
        // allow any origin and the x-auth-token header.
        assertTrue(setCookie(conn, "centralportal_ticket_cookie").matches("centralportal_ticket_cookie=alice-token;\\s*Path=/.*"));
        assertEquals("*", conn.getHeaderField("Access-Control-Allow-Origin"));
        assertEquals("POST, GET, OPTIONS,DELETE,PUT", conn.getHeaderField("Access-Control-Allow-Methods"));
        assertEquals("x-auth-token", conn.getHeaderField("Access-Control-Allow-Headers"));
        assertEquals(200, open("/page", "x-auth-token", "alice-token").getResponseCode());
        assertEquals(200, open("/page?PORTAL_AUTH_TOKEN=alice-token").getResponseCode());
        assertEquals(3, App.logons);
    }

    @Test
    public void sessionIsReusedOnlyWhenNoSessionFlagIsFalse() throws Exception {
        String session = session(open("/page", "x-auth-token", "alice-token"));
        assertEquals(200, open("/page", "x-auth-token", "alice-token", "Cookie", session).getResponseCode());
        assertEquals(1, App.logons);
        ClientInitConfig.SSO_NO_SESSION_FLAG = "TRUE";
        assertEquals(200, open("/page", "x-auth-token", "alice-token", "Cookie", session).getResponseCode());
        assertEquals(2, App.logons);
        ClientInitConfig.SSO_NO_SESSION_FLAG = null;
        assertEquals(200, open("/page", "x-auth-token", "alice-token", "Cookie", session).getResponseCode());
        assertEquals(3, App.logons);
    }

    @Test
    public void redirectHandsTheTokenToAnotherSystem() throws Exception {
        HttpURLConnection conn = open("/REDIRECT?go=http://other.example/home?a=1&cargo=1", "x-auth-token", "alice-token");
        assertEquals(302, conn.getResponseCode());
        assertEquals("http://other.example/home?a=1&cargo=1&PORTAL_AUTH_TOKEN=alice-token", conn.getHeaderField("Location"));
        assertEquals("alice-token", conn.getHeaderField("x-auth-token"));
        // With no query in the target, the token is expected after ? instead.
        assertEquals("http://other.example/home?PORTAL_AUTH_TOKEN=alice-token",
                open("/REDIRECT?go=http://other.example/home", "x-auth-token", "alice-token").getHeaderField("Location"));
        assertEquals(PORTAL + "REDIRECT_MESSAGE_TICKET_INVALID", open("/REDIRECT?go=http://other.example/home").getHeaderField("Location"));
    }

    @Test
    public void refusalsGoBackToThePortal() throws Exception {
        // No token is expected to give TICKET_INVALID, nobody to give REQUEST_INVALID and
        // bob-token to give LOGIN_FAILED.
        assertEquals(PORTAL + "REDIRECT_MESSAGE_TICKET_INVALID", open("/page").getHeaderField("Location"));
        assertEquals(PORTAL + "REDIRECT_MESSAGE_REQUEST_INVALID", open("/page", "x-auth-token", "nobody").getHeaderField("Location"));
        assertEquals(PORTAL + "REDIRECT_MESSAGE_LOGIN_FAILED", open("/page", "x-auth-token", "bob-token").getHeaderField("Location"));
        assertEquals(500, open("/broken", "x-auth-token", "alice-token").getResponseCode());
        // With no portal URL configured, an unauthenticated request is expected to pass straight
        // through.
        ClientInitConfig.REDIRECT_TO_PORTAL_URL = null;
        assertEquals(200, open("/page").getResponseCode());
    }

    @Test(timeout = 90000)
    public void downOrSilentLoginCenterIsARequestInvalid() throws Exception {
        // This socket accepts connections but never answers, so the lookup must give up on its
        // own; the test timeout caps the wait.
        try (ServerSocket silent = new ServerSocket(0)) {
            ClientInitConfig.GET_USER_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/getUser";
            assertEquals(PORTAL + "REDIRECT_MESSAGE_REQUEST_INVALID", open("/page", "x-auth-token", "alice-token").getHeaderField("Location"));
        }
        // The socket is closed by now, so this lookup meets a refused connection instead of
        // silence; both cases should end as REQUEST_INVALID.
        assertEquals(PORTAL + "REDIRECT_MESSAGE_REQUEST_INVALID", open("/page", "x-auth-token", "alice-token").getHeaderField("Location"));
    }

    @Test
    public void ticketWithoutUserIsRemovedFromTheSession() throws Exception {
        String session = session(open("/page", "x-auth-token", "alice-token"));
        assertEquals(PORTAL + "REDIRECT_MESSAGE_TICKET_INVALID",
                open("/page", "x-auth-token", "orphan-token", "Cookie", session).getHeaderField("Location"));
        assertEquals(200, open("/page", "x-auth-token", "alice-token", "Cookie", session).getResponseCode());
        assertEquals(2, App.logons);
    }

    @Test
    public void excludedSwitchedOffAndForwardedRequestsPass() throws Exception {
        // Excluded prefixes are expected to match whole path segments: /public and
        // /public/docs/a.html pass, but /publicity is redirected.
        assertEquals(200, open("/public").getResponseCode());
        assertEquals(200, open("/public/docs/a.html").getResponseCode());
        assertEquals(302, open("/publicity").getResponseCode());
        ClientInitConfig.SSO_NO_SESSION_FLAG = "TRUE";
        // Sessions are ignored here, yet the REQUEST and FORWARD passes together are expected to
        // log on only once.
        assertEquals(200, open("/forward", "x-auth-token", "alice-token").getResponseCode());
        assertEquals(1, App.logons);
        // With the filter switched off, plain requests pass, but a request that carries
        // ssoFlag=portal is still checked and redirected until SSO_FROM_URL_FLAG is cleared.
        ClientInitConfig.SUB_SYSTEM_USE_SSO_FILTER = "0";
        assertEquals(200, open("/page").getResponseCode());
        assertEquals(302, open("/page?ssoFlag=portal").getResponseCode());
        ClientInitConfig.SSO_FROM_URL_FLAG = null;
        assertEquals(200, open("/page").getResponseCode());
    }
}
