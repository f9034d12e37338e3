/*
 * Servlet filter that passes all its work on: init stores the container's FilterConfig, and each
 * doFilter call hands the request, response, chain and that stored config to
 * SsoFilterHelper.doFilter, so the filter itself keeps no per-request state.
 */
package cn.org.lanlemex.centralportal.sso.client;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SsoFilter implements Filter {
    private FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        SsoFilterHelper.doFilter(servletRequest, servletResponse, filterChain, filterConfig);
    }

    public void destroy() {
    }
}
