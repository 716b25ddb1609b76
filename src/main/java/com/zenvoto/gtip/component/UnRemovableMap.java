/*
 * A HashMap whose remove(key) and clear() throw UnsupportedOperationException, so entries can be
 * added or replaced but not taken out through those two calls.
 */
package com.zenvoto.gtip.component;

import java.util.HashMap;

/**
 * 不可移除元素的Map，用于注册信息
 *
 */
public class UnRemovableMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	@Override
	public V remove(Object key) {
		throw new UnsupportedOperationException("不能移除注册信息");
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException("不能移除注册信息");
	}
}
