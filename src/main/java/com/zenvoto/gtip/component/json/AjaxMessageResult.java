/*
 * A read-only carrier for an Ajax response: a boolean flag, a message text and a typed result, all
 * fixed by the constructor.
 */
package com.zenvoto.gtip.component.json;

/**
 * Ajax调用返回的消息结果
 *
 * @param <T> 结果类型
 */
public class AjaxMessageResult<T> {

    private boolean bool;
    private String message;
    private T result;

    public AjaxMessageResult(boolean bool, String message, T result) {
        this.bool = bool;
        this.message = message;
        this.result = result;
    }

    public boolean isBool() {
        return bool;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
