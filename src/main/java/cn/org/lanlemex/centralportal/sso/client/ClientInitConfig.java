/*
 * Loads the client's SSO settings from the classpath resource /sso_client.properties into public
 * static fields that SsoFilterHelper reads on every request. Loading runs in the static
 * initializer when the class is first used. refresh reloads the file, and clear empties part of
 * the state. A setting missing from the file leaves its field null, which the filter treats as
 * unset.
 */
package cn.org.lanlemex.centralportal.sso.client;

import cn.org.lanlemex.centralportal.sso.portal.ConfigValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class ClientInitConfig {
    /**
     * UUID 名称
     */
    public static String SSO_TICKET_COOKIE_NAME = null;
    /**
     * 属性文件配置的获取用户信息的服务地址
     */
    public static String GET_USER_URL = null;
    public static String SYS_REG_AUTH_URL = null;

    public static String SYS_LOGOUT_AUTH_URL = null;
    /**
     * 属性文件配置的,登录验证类名
     */
    public static String VERIFY_LOGIN_CLASS = null;
    /**
     * 与请求参数ssoFlag比对的标记值
     */
    public static String SSO_FROM_URL_FLAG = null;
    /**
     * FALSE: 本地token与门户token一致时视为已登录
     * 其他: 每次都向登录中心获取用户信息
     */
    public static String SSO_NO_SESSION_FLAG = null;
    /**
     * 在非AJAX方式时，由于无法 在JS中处理SESSION失效时的跳转，在SESSION失效后，由SSO过滤器处理后至该地址
     */
    public static String SESSION_TIMEOUT_URL = null;
    /**
     * 重定向至登录门户的地址
     */
    public static String REDIRECT_TO_PORTAL_URL = null;
    /**
     * 单点退出至门户的地址
     */
    public static String LOGOUT_TO_PORTAL_URL = null;
    /**
     * 是否业务系统使用单点登录过滤器
     */
    public static String SUB_SYSTEM_USE_SSO_FILTER =null;
    /**
     * Servlet paths that skip the SSO check; it is filled only through setFilterExclude and never
     * holds empty strings.
     */
    public static List FILTER_EXCLUDE_URL = new ArrayList();

    static {
        // The field initializers have already set GET_USER_URL to null, so this test passes and
        // init runs once at class load.
        if (GET_USER_URL == null) {
            init();
        }
    }

    /**
     * 初始化参数.
     *
     * @return true:成功
     */
    private static boolean init() {
        // A missing file also gives true, and every field keeps the value it had before the call.
        boolean r = true;
        try {
            InputStream input = ClientInitConfig.class.getResourceAsStream("/sso_client.properties");
            if (input != null) {
                Properties properties = new Properties();
                properties.load(input);

                // getProperty returns null for an absent key, so on refresh a key removed from the
                // file resets its field to null.
                GET_USER_URL = properties.getProperty(ClientConstant.GET_USER_URL);
                SYS_REG_AUTH_URL = properties.getProperty(ClientConstant.SYS_REG_AUTH_URL);
                SYS_LOGOUT_AUTH_URL = properties.getProperty(ClientConstant.SYS_LOGOUT_AUTH_URL);
                VERIFY_LOGIN_CLASS = properties.getProperty(ClientConstant.VERIFY_LOGIN_CLASS);
                SESSION_TIMEOUT_URL = properties.getProperty(ClientConstant.SESSION_TIMEOUT_URL);
                SSO_FROM_URL_FLAG = properties.getProperty(ClientConstant.SSO_FROM_URL_FLAG);
                SSO_NO_SESSION_FLAG = properties.getProperty(ClientConstant.SSO_NO_SESSION_FLAG);
                // The cookie name comes from ConfigValue working on the whole property set, not
                // from a single key read here.
                SSO_TICKET_COOKIE_NAME = ConfigValue.getCookieTicketName(properties);
                REDIRECT_TO_PORTAL_URL = properties.getProperty(ClientConstant.REDIRECT_TO_PORTAL_URL);
                LOGOUT_TO_PORTAL_URL = properties.getProperty(ClientConstant.LOGOUT_TO_PORTAL_URL);
                SUB_SYSTEM_USE_SSO_FILTER = properties.getProperty(ClientConstant.SUB_SYSTEM_USE_SSO_FILTER);
                setFilterExclude(properties.getProperty(ClientConstant.FILTER_EXCLUDE_URL));
            }
        } catch (IOException e) {
            r = false;
            e.printStackTrace();
            // The IOException is rethrown unchecked; thrown during class initialization, it
            // surfaces as ExceptionInInitializerError and the class cannot be used afterwards.
            throw new RuntimeException(e);
        }
        return r;
    }

    /**
     * 重新读取属性文件中的参数值.
     *
     * @return true:成功
     */
    public static boolean refresh() {
        // Re-reads the file over the current values; if the file is gone, they stay as they are.
        return init();
    }

    /**
     * 清空属性文件中的参数值.
     */
    public static void clear() {
        // Resets these six fields and the exclude list only; SYS_REG_AUTH_URL,
        // SYS_LOGOUT_AUTH_URL, SSO_NO_SESSION_FLAG, LOGOUT_TO_PORTAL_URL and
        // SUB_SYSTEM_USE_SSO_FILTER keep their values. The static block does not run again, so
        // only refresh reloads them.
        GET_USER_URL = null;
        VERIFY_LOGIN_CLASS = null;
        SESSION_TIMEOUT_URL = null;
        SSO_FROM_URL_FLAG = null;
        SSO_TICKET_COOKIE_NAME = null;
        REDIRECT_TO_PORTAL_URL = null;
        FILTER_EXCLUDE_URL.clear();
    }

    /**
     * Rebuilds the exclude list from a ";"-separated string: "/login;/static;;/api" gives [/login,
     * /static, /api], and null or "" leaves the list empty.
     */
    public static void setFilterExclude(String filterExcludeString) {
        FILTER_EXCLUDE_URL.clear();
        if (filterExcludeString == null || filterExcludeString.equals("")) {
        } else {
            StringTokenizer st = new StringTokenizer(filterExcludeString, ClientConstant.URL_SEPARATOR);
            while (st.hasMoreTokens()) {
                String url = st.nextToken();
                if (url != null && url.length() > 0) {
                    FILTER_EXCLUDE_URL.add(url);
                }
            }
        }
    }

}
