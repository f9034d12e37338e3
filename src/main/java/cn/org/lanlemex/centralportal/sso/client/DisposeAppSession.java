package cn.org.lanlemex.centralportal.sso.client;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Title: 处理应用系统的Session处理.
 * <p>
 * Description:
 * 应用系统需要实现该借口完成本地系统的用户登录和用户判断
 */
public interface DisposeAppSession {
    /**
     * 用户是否登录.
     * @param httpServletRequest request
     * @param httpServletResponse response
     * @param context ServletContext
     * @return boolean
     */
    boolean isAuthenticated(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, ServletContext context);

    /**
     * 用户登录.
     * @param req request
     * @param res response
     * @param con ServletContext
     * @param userInfo userInfo
     * @throws Exception 异常.
     */
    void doUserLogon(HttpServletRequest req, HttpServletResponse res, ServletContext con, String userInfo)throws Exception;
}
