/*
 * Loads every config.properties visible on the classpath into two Properties sets while the bean
 * is being constructed. The merged set takes entries from all copies, and the root set takes only
 * the first copy. Both lookups trim the stored value and return null for absent keys. getLocale
 * reads the locale of the current XWork ActionContext and falls back to the JVM default when there
 * is none.
 */
package com.zenvoto.gtip.component;

import com.opensymphony.xwork2.ActionContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

/**
 * 系统配置加载器，读取classpath下的config.properties
 * <ul>
 * <li>根配置：classpath中第一个config.properties</li>
 * <li>合并配置：所有config.properties，先出现的值优先</li>
 * </ul>
 */
@Component("configLoader")
public class ConfigLoader {

	private static final String CONFIG_FILE = "config.properties";

	private final Properties rootProperties = new Properties();
	private final Properties properties = new Properties();

	public ConfigLoader() throws IOException {
		// The classpath*: prefix makes Spring return every match across jars and directories in
		// class-loader order, not just the first.
		Resource[] resources = new PathMatchingResourcePatternResolver().getResources("classpath*:" + CONFIG_FILE);
		// Loading in reverse lets earlier resources overwrite later ones: if a key is defined in
		// both resources[0] and resources[2], the value from resources[0] ends up in properties.
		for (int i = resources.length - 1; i >= 0; i--) {
			load(resources[i], properties);
		}
		// When no config.properties is found, both sets stay empty and every lookup returns null.
		if (resources.length > 0) {
			load(resources[0], rootProperties);
		}
	}

	private static void load(Resource resource, Properties target) throws IOException {
		InputStream is = resource.getInputStream();
		try {
			// Properties.load adds to the entries already present and replaces keys that exist,
			// which is what makes the reverse-order merge work.
			target.load(is);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * 获取配置值
	 *
	 * @param key 键
	 * @return 值，不存在时为null
	 */
	public String getValue(String key) {
		String value = properties.getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * 获取根配置文件中的配置值
	 *
	 * @param key 键
	 * @return 值，不存在时为null
	 */
	public String getRootValue(String key) {
		String value = rootProperties.getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * 当前请求的语言环境，请求之外为系统默认语言环境
	 *
	 * @return 语言环境
	 */
	public static Locale getLocale() {
		ActionContext context = ActionContext.getContext();
		if (context != null && context.getLocale() != null) {
			return context.getLocale();
		}
		return Locale.getDefault();
	}
}
