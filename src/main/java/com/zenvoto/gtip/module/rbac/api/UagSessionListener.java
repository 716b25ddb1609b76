/*
 * Clears a session's uag registration from UagSessionHolder when the container destroys the
 * session, whether by timeout or invalidate(); session creation needs no action.
 */
package com.zenvoto.gtip.module.rbac.api;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class UagSessionListener implements HttpSessionListener {

    @Override
    public void sessionCreated(HttpSessionEvent httpSessionEvent) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        UagSessionHolder.unregisterUagSession(httpSessionEvent.getSession());
    }

}
