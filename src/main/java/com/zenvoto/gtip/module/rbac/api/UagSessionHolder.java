/*
 * Process-wide map from a uag value to the HttpSession logged in for it.
 * UagInterfaceAction.index() fills it, logout() reads it, and UagSessionListener removes entries
 * when sessions end. Every method is static and synchronized on the class, so the plain HashMap is
 * only touched under that lock.
 */
package com.zenvoto.gtip.module.rbac.api;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class UagSessionHolder {

    private static final Map<String, HttpSession> uagSessionMap = new HashMap<String, HttpSession>();

    public static synchronized void registerUagSession(String uag, HttpSession session) {
        uagSessionMap.put(uag, session);
    }

    public static synchronized void unregisterUagSession(String uag) {
        uagSessionMap.remove(uag);
    }

    /**
     * Only the first entry whose stored session id matches is removed. If none matches, foundKey
     * stays null, and removing a null key from a HashMap changes nothing.
     */
    public static synchronized void unregisterUagSession(HttpSession session) {
        String foundKey = null;
        for (String key : uagSessionMap.keySet()) {
            if (uagSessionMap.get(key).getId().equals(session.getId())) {
                foundKey = key;
                break;
            }
        }
        unregisterUagSession(foundKey);
    }

    public static synchronized HttpSession getUagSession(String uag) {
        return uagSessionMap.get(uag);
    }

}
