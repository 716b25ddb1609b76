/*
 * Keeps a process-wide, in-memory cache of Dictionary objects. They are grouped by the class that
 * ClassUtils.findRealClass reports for each one and keyed by code within that class. putDictionary
 * fills the cache, and the lookups succeed only when given that same class. Each lookup returns
 * null when nothing is cached for the class or key.
 */
package com.zenvoto.gtip.module.base.helper;

import com.zenvoto.gtip.component.UnRemovableMap;
import com.zenvoto.gtip.module.base.domain.Dictionary;
import com.zenvoto.gtip.util.ClassUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DictionaryDataHelper {

    private static Log logger = LogFactory.getLog(DictionaryDataHelper.class);

    /**
     * One inner HashMap per dictionary class, created on the first put for that class.
     */
    private static Map<Class<? extends Dictionary>, Map> dictionaryMap = new UnRemovableMap<Class<? extends Dictionary>, Map>();

    public static <T extends Dictionary> void putDictionary(T dictionary) {
        Class<? extends Dictionary> dictionaryClass = (Class<? extends Dictionary>) ClassUtils.findRealClass(dictionary);
        Map map = dictionaryMap.get(dictionaryClass);
        if (map == null) {
            map = new HashMap();
            dictionaryMap.put(dictionaryClass, map);
        }
        // A second dictionary with the same code replaces the first.
        map.put(dictionary.getCode(), dictionary);
    }

    public static <T extends Dictionary> void putDictionary(Collection<T> dictionarys) {
        for (T t : dictionarys) {
            putDictionary(t);
        }
    }

    public static <T extends Dictionary> Collection<T> listDictionary(Class<T> dictionaryClass) {
        Map map = dictionaryMap.get(dictionaryClass);
        // Returns the inner map's live values view, not a copy, or null rather than an empty
        // collection when the class has no entries.
        return map == null ? null : map.values();
    }

    public static <T extends Dictionary> T getByCode(Class<T> dictionaryClass, String code) {
        Map map = dictionaryMap.get(dictionaryClass);
        return map == null ? null : (T) map.get(code);
    }

    public static <T extends Dictionary> T getById(Class<T> dictionaryClass, long id) {
        Map map = dictionaryMap.get(dictionaryClass);
        if (map == null) {
            return null;
        }
        // Linear scan in HashMap iteration order, and the first entry whose id matches wins.
        for (Object o : map.values()) {
            Dictionary dictionary = (Dictionary) o;
            if (dictionary.getId() == id) {
                return (T) dictionary;
            }
        }
        return null;
    }
}
