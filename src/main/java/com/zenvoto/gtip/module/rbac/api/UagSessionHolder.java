package com.zenvoto.gtip.module.rbac.api;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class UagSessionHolder {

    private static final Map<String, HttpSession> uagSessionMap = new HashMap<String, HttpSession>();

    public static void registerUagSession(String uag, HttpSession session) {
        uagSessionMap.put(uag, session);
    }

    public static void unregisterUagSession(String uag) {
        uagSessionMap.remove(uag);
    }

    public static void unregisterUagSession(HttpSession session) {
        String foundKey = null;
        for (String key : uagSessionMap.keySet()) {
            if (uagSessionMap.get(key).getId().equals(session.getId())) {
                foundKey = key;
                break;
            }
        }
        unregisterUagSession(foundKey);
    }

    public static HttpSession getUagSession(String uag) {
        return uagSessionMap.get(uag);
    }

}
