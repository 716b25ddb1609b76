package com.zenvoto.gtip.component.support;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.exception.GtipAssertException;

/**
 * 断言工具，断言失败时抛出GtipAssertException
 * @see GtipAssertException
 */
public class Asserts {
    /**
     * 断言为true        <br/>
     * @param assertValue 断言值
     * @param message  断言错误消息
     * @throws GtipAssertException
     */
    public static void assertTrue(boolean assertValue, Message message) {
        // This overload carries a Message object, which the interceptor can return unchanged to
        // the caller.
        if (!assertValue)
            throw new GtipAssertException(message);
    }

    /**
     * 断言为true      <br/>
     * 如果断言是错误的，抛出带有该消息的异常
     * @param assertValue
     * @param message
     */
    public static void assertTrue(boolean assertValue, String message) {
        if (!assertValue)
            throw new GtipAssertException(message);
    }
}
