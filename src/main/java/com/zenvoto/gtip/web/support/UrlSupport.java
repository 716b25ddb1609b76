package com.zenvoto.gtip.web.support;

import com.zenvoto.gtip.component.Url;

/**
 *提供URL基本操作, 支持Field URL url注入
 *URL操作对象此处泛指URL 的分类信息
 */
public class UrlSupport extends BaseAction {
	/**
	 * Result name a subclass can return; the action's configuration needs a result with this name.
	 */
	public final static String URL_CHANGE = "urlChange";
	
	protected Url url;

	public Url getUrl() {
		return url;
	}

}
