/*
 * Callback whose use method performs an action on a given object.
 */
package com.zenvoto.gtip.util;

/**
 * 对传入对象执行操作的回调接口
 */
public interface Using<T> {
  public void use(T t);
}
