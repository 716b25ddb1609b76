package com.zenvoto.gtip.persistence.domain;

import com.zenvoto.gtip.component.Message;

/**
 * 提供这样一个接口，使持久化对象在验证失败时给出错误消息，以便对象的使用者给出错误提示
 *
 */
public interface Validatable {

    /**
     * 获取验证错误消息
     *
     * @return 验证错误消息
     */
    Message getValidateMessage();
}
