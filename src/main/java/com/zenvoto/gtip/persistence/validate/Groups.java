package com.zenvoto.gtip.persistence.validate;

/**
 * 对多个分组进行管理
 *
 */
public interface Groups {

	/**
	 * 添加分组
	 */
	interface Add {
	}

	/**
	 * 更新分组
	 */
	interface Update {
	}

}
