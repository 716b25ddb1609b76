/*
 * Base for Struts startup initers. Adapter lookup is delegated to AdapterManager with this
 * instance as the adaptee. The default order is Ordered.LOWEST_PRECEDENCE, which subclasses keep
 * unless they override getOrder.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.adapter.Adaptable;
import com.zenvoto.gtip.component.adapter.Adapter;
import com.zenvoto.gtip.component.adapter.AdapterManager;

import org.springframework.core.Ordered;

/**
 * 基于Struts2的启动器的基类
 * 
 */
public abstract class StrutsIniterSupport implements StrutsStartupInitable, Adaptable {

	public static final int MIDDLE_ORDER = 0;

	@Override
	public <T extends Adapter> T getAdapter(Class<T> adapter) {
		return AdapterManager.getAdapter(this, adapter);
	}

	@Override
	public int getOrder() {
		return Ordered.LOWEST_PRECEDENCE;
	}
}
