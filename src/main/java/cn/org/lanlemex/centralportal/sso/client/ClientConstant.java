/*
 * Holds the fixed strings of the SSO client: keys that ClientInitConfig looks up in
 * sso_client.properties, request attribute names and flag values that SsoFilterHelper sets, and
 * message codes that errorProcess sends as the redirectMsg parameter. Each message code's value
 * equals its own name.
 */
package cn.org.lanlemex.centralportal.sso.client;

import cn.org.lanlemex.centralportal.sso.portal.Constant;

/**
 * Extends Constant so that keys declared there, such as SESSION_TIMEOUT_URL read by
 * ClientInitConfig, can also be reached through this class.
 */
public class ClientConstant extends Constant {
    /**
     * 从登录中心获取用户信息的服务地址.
     * 门户登录地址会在用户通过单点登录验证后将通过该标量解析出的地址通知门户服务，门户服务将通过SSOTicket（原uuid）从登录中心获取用户信息
     */
    public static final String GET_USER_URL = "GET_USER_URL";
    /**
     * 业务系统向登录中心请求获取认证的服务地址
     */
    public static final String SYS_REG_AUTH_URL = "SYS_REG_AUTH_URL";
    /**
     * 门户向登录中心请求注销的服务地址
     */
    public static final String SYS_LOGOUT_AUTH_URL = "SYS_LOGOUT_AUTH_URL";

    /**
     * 判断用户登录的类
     */
    public static final String VERIFY_LOGIN_CLASS = "VERIFY_LOGIN_CLASS";

    /**
     * Key of a setting holding servlet paths separated by URL_SEPARATOR; setFilterExclude splits
     * it, and isExcludeURL lets a matching path and everything under it skip the SSO check.
     */
    public static final String FILTER_EXCLUDE_URL = "FILTER_EXCLUDE_URL";
    /**
     * SSO过滤器处理标记
     */
    public static final String SSO_FILTER_PROCESSING = "centralportal.sso.filter.processing";
    /**
     * single-sign out标记
     */
    public static final String SSO_FILTER_USERLOGOUT = "centralportal.sso.filter.logout";
    /**
     * single-sign out标记-值
     */
    public static final String SSO_FILTER_USERLOGOUT_VALUE = "true";
    /**
     * 回话中存储的uuid key值
     */
    public static final String SSO_SESSION_TICKET_KEY = "centralportal.sso.session.ticket";
    /**
     * 业务系统的过滤器处理标记值
     */
    public static final String SSO_FILTER_PROCESSING_VALUE = "true";

    /**
     * URL 分隔号
     */
    public static final String URL_SEPARATOR = ";";
    /**
     * 单点退出至门户的地址
     */
    public static final String LOGOUT_TO_PORTAL_URL = "LOGOUT_TO_PORTAL_URL";
    /**
     * 通过URL传递cookie的标量
     */
    public static final String SSO_FROM_URL_FLAG = "SSO_FROM_URL_FLAG";
    /**
     * Key of a setting that doUserLogin compares with "FALSE", ignoring case; only that value lets
     * a local token equal to the portal token skip the user-information call.
     */
    public static final String SSO_NO_SESSION_FLAG = "SSO_NO_SESSION_FLAG";
    /**
     * 重定向至登录门户的地址，该地址要求与配置文件的指定字段一致
     */
    public static final String REDIRECT_TO_PORTAL_URL = "REDIRECT_TO_PORTAL_URL";
    /**
     * 重定向的标量：未解析出SSOTicket的cookie(Token)
     */
    public static final String REDIRECT_MESSAGE_COOKIE_INVALID = "REDIRECT_MESSAGE_COOKIE_INVALID";
    /**
     * 重定向的标量：向服务器请求数据时，出现错误
     */
    public static final String REDIRECT_MESSAGE_REQUEST_INVALID = "REDIRECT_MESSAGE_REQUEST_INVALID";
    /**
     * 重定向的标量：SSOTicket无效
     */
    public static final String REDIRECT_MESSAGE_TICKET_INVALID = "REDIRECT_MESSAGE_TICKET_INVALID";
    /**
     * 重定向的标量：用户登录失败
     */
    public static final String REDIRECT_MESSAGE_LOGIN_FAILED = "REDIRECT_MESSAGE_LOGIN_FAILED";
    /**
     * 重定向的标量：用户登录Session失效
     */
    public static final String REDIRECT_MESSAGE_SESSION_INVALID = "REDIRECT_MESSAGE_SESSION_INVALID";
    /**
     * 是否配置业务系统使用单点过滤器 0-不使用 其他-使用  不使用的情况下 必须采用URL携带单点参数方式
     */
    public static final String SUB_SYSTEM_USE_SSO_FILTER="SUB_SYSTEM_USE_SSO_FILTER";

    /**
     * Name of the request parameter whose value is compared with the configured SSO_FROM_URL_FLAG;
     * a match makes doFilter run the SSO check even when SUB_SYSTEM_USE_SSO_FILTER is "0".
     */
    public static final String FROM_URL_FLAG = "ssoFlag";
}
