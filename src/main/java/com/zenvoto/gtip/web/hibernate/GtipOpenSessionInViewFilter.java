/*
 * An open-session-in-view filter that binds a Hibernate session only after the application context
 * has been injected. Before that, requests go straight down the chain, so none of the parent's
 * session handling runs.
 */
package com.zenvoto.gtip.web.hibernate;

import com.zenvoto.gtip.component.ApplicationContextManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.orm.hibernate3.support.OpenSessionInViewFilter;

public class GtipOpenSessionInViewFilter extends OpenSessionInViewFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // spring上下文尚未注入时不打开session，直接放行
        if (ApplicationContextManager.isApplicationContextInjected()) {
            super.doFilterInternal(request, response, filterChain);
        } else {
            filterChain.doFilter(request, response);
        }
    }
}
