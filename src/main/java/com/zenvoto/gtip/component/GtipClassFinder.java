/*
 * Builds an XWork ClassFinder on first use, over the classpath roots that contain the com/zenvoto
 * package, and uses it to list subtypes of a given type. findRootUrls locates each root by asking
 * the class loader for the package directory and cutting the package path off each resource URL.
 * getClassFinder creates the finder under the instance lock and caches it, so the scan happens
 * once per instance. Only class names beginning with "com.zenvoto." pass the filter.
 */
package com.zenvoto.gtip.component;

import com.opensymphony.xwork2.util.finder.ClassFinder;
import com.opensymphony.xwork2.util.finder.ClassLoaderInterface;
import com.opensymphony.xwork2.util.finder.ClassLoaderInterfaceDelegate;
import com.opensymphony.xwork2.util.finder.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * 扫描classpath中com.zenvoto包下的所有类
 *
 */
@Component("gtipClassFinder")
public class GtipClassFinder {

	private static final String BASE_PACKAGE = "com.zenvoto";

	private ClassFinder classFinder;

	public synchronized ClassFinder getClassFinder() {
		if (classFinder == null) {
			ClassLoaderInterface classLoaderInterface = new ClassLoaderInterfaceDelegate(GtipClassFinder.class.getClassLoader());
			// jar包形式的url协议，file协议按目录读取
			Set<String> protocols = new HashSet<String>();
			protocols.add("jar");
			// The filter requires the prefix followed by a dot, so a package such as com.zenvotox
			// is not matched.
			classFinder = new ClassFinder(classLoaderInterface, findRootUrls(), false, protocols, new Test<String>() {
				public boolean test(String className) {
					return className.startsWith(BASE_PACKAGE + ".");
				}
			});
		}
		return classFinder;
	}

	/**
	 * 含有com.zenvoto包的classpath根路径
	 */
	private static List<URL> findRootUrls() {
		List<URL> urls = new ArrayList<URL>();
		String packagePath = BASE_PACKAGE.replace('.', '/');
		try {
			Enumeration<URL> resources = GtipClassFinder.class.getClassLoader().getResources(packagePath);
			while (resources.hasMoreElements()) {
				String url = resources.nextElement().toExternalForm();
				// Example: file:/app/classes/com/zenvoto becomes file:/app/classes/, and
				// jar:file:/lib/a.jar!/com/zenvoto becomes jar:file:/lib/a.jar!/.
				URL root = new URL(url.substring(0, url.lastIndexOf(packagePath)));
				// A root reported more than once is added only once.
				if (!urls.contains(root)) {
					urls.add(root);
				}
			}
		} catch (Exception e) {
			// Any failure, checked or not, is rethrown unchecked, so a scan problem stops the
			// caller of getClassFinder.
			throw new IllegalStateException("扫描classpath失败", e);
		}
		return urls;
	}

	/**
	 * 查找类型的所有子类(含接口)，不含类型本身
	 *
	 * @param type 类型
	 * @return 子类列表
	 */
	@SuppressWarnings("unchecked")
	public <T> List<Class<? extends T>> findSubClass(Class<T> type) {
		List<Class<? extends T>> result = new ArrayList<Class<? extends T>>();
		for (Class<?> clazz : getClassFinder().findClasses()) {
			// The type itself is excluded by reference. isAssignableFrom also matches
			// sub-interfaces and abstract classes, not only concrete implementations.
			if (clazz != type && type.isAssignableFrom(clazz)) {
				result.add((Class<? extends T>) clazz);
			}
		}
		return result;
	}
}
