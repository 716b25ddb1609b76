/*
 * Resolves adapters as named Spring beans and caches each lookup in a static map shared by all
 * callers and threads. The class-based overload builds the bean name from the class's simple name,
 * and the name-based overload checks the cache first. It queries ApplicationContextManager only on
 * a miss.
 */
package com.zenvoto.gtip.component.adapter;

import com.zenvoto.gtip.component.ApplicationContextManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdapterManager {
    private static final Log logger = LogFactory.getLog(AdapterManager.class);
    private static Map<String, Adapter> adapterMap = new ConcurrentHashMap<String, Adapter>();
    // Cached marker for adapter names that have no bean in the context
    private static final Adapter NULL_ADAPTER = new Adapter() {
    };

    public static <T extends Adapter> T getAdapter(Adaptable adaptable, Class<T> adapterClazz) {
        String name = adapterClazz.getSimpleName();
        // Lower-cases the first letter to match the default bean name, for example "OrderAdapter"
        // becomes "orderAdapter"; an empty simple name would throw here.
        name = name.substring(0, 1).toLowerCase() + name.substring(1);
        return getAdapter(adaptable, name, adapterClazz);
    }

    /**
     * The cache is keyed by name alone, so a later call with the same name but another class gets
     * the first cached instance cast to the new type.
     */
    public static <T extends Adapter> T getAdapter(Adaptable adaptable, String adapterName, Class<T> adapterClazz) {
        Adapter adapter = adapterMap.get(adapterName);
        if (adapter == NULL_ADAPTER) return null;
        if (adapter != null) return (T) adapter;
        T t = ApplicationContextManager.getContextBean(adapterName, adapterClazz);
        // ConcurrentHashMap rejects null values, so a missing bean is stored as NULL_ADAPTER;
        // later calls then return null without asking the context again.
        adapterMap.put(adapterName, t == null ? NULL_ADAPTER : t);
        return t;
    }
}
