/*
 * Resolves display text for operation-log category keys from resource bundles named in
 * configuration. At startup, init splits the config.log value on commas and whitespace and loads
 * each named bundle for the configured locale. It skips blank names and logs a warning for any
 * bundle that cannot be found. getCategory then searches those bundles in the order they were
 * listed. It remembers each answer, including a miss, in a concurrent map, so later lookups skip
 * the bundle search.
 */
package com.zenvoto.gtip.module.log.helper;

import com.zenvoto.gtip.component.ConfigLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 操作日志类型加载器
 */
@Component
public class LogCategoryLoader {
    private final static Log logger = LogFactory.getLog(LogCategoryLoader.class);

    public static final String LOG_CONFIG_NAME = "config.log";

    /**
     * 已加载的日志类型资源bundle列表
     */
    private List<ResourceBundle> resourceBundleList = new ArrayList<ResourceBundle>();
    /**
     * Cache from key to resolved text. Keys with no value in any bundle are stored with the
     * nullValue marker, because ConcurrentHashMap rejects null values.
     */
    private volatile Map<String, String> cacheCategoryMap = new ConcurrentHashMap<String, String>();

    private static final String nullValue = "_nullValue";

    private ConfigLoader configLoader;

    @Autowired
    public LogCategoryLoader(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    /**
     * 初始化日志类型名称资源
     */
    @PostConstruct
    public void init() {
        String propertyValue = configLoader.getValue(LOG_CONFIG_NAME);
        if (propertyValue != null) {
            // A single comma or whitespace character separates names, so "a, b" yields "a", "" and
            // "b"; the hasText check below drops the empty piece.
            String[] resourceNames = propertyValue.split("[,\\s]");
            Locale locale = ConfigLoader.getLocale();
            for (String resource : resourceNames) {
                if (StringUtils.hasText(resource)) {
                    try {
                        ResourceBundle bundle = ResourceBundle.getBundle(
                                resource, locale);
                        resourceBundleList.add(bundle);
                    } catch (MissingResourceException e) {
                        logger.warn("logCategoryHelper loadbund(" + resource
                                + ") fail!");
                    }
                }
            }
        }
    }

    /**
     * 根据key获取资源bundle的value值
     *
     * @param categoryName 键
     * @return 若不存在相应值，返回null
     */
    public String getCategory(String categoryName) {
        String cacheValue = cacheCategoryMap.get(categoryName);
        if (cacheValue != null) {
            return nullValue.equals(cacheValue) ? null : cacheValue;
        }
        String value = null;
        for (ResourceBundle bundle : resourceBundleList) {
            try {
                value = bundle.getString(categoryName);
            } catch (MissingResourceException ignore) {
            }
            // The search stops at the first bundle that gives non-blank text; a blank value lets
            // later bundles be tried.
            if (StringUtils.hasText(value)) {
                break;
            }
        }
        if (value != null) {
            cacheCategoryMap.put(categoryName, value);
        } else {
            cacheCategoryMap.put(categoryName, nullValue);
        }
        return value;
    }
}
