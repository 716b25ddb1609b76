/*
 * Joins the string forms of an array's or collection's elements with a separator, comma by
 * default; the collection and comma overloads all delegate to the four-argument array version.
 */
package com.zenvoto.gtip.util;

import com.google.common.base.Function;

import java.util.Collection;

/**
 * 字符串拼接工具类
 */
public class Joins {
  /**
   * 用逗号将集合元素转换后的字符串拼接起来
   *
   * @param array 集合
   * @param dowithNode 元素转字符串的函数
   * @return 拼接后的字符串
   */
  public static <T> String join(Collection<T> array, Function<T, String> dowithNode) {
    return join((T[]) array.toArray(), dowithNode);
  }

  public static <T> String join(Collection<T> array, Function<T, String> dowithNode, String seperator) {
    return join((T[]) array.toArray(), dowithNode, seperator);
  }

  public static <T> String join(T[] array, Function<T, String> toStringFunction) {
    return join(array, toStringFunction, ",");
  }

  public static <T> String join(T[] array, Function<T, String> toStringFunction, String seperator) {
    StringBuilder sb = new StringBuilder();
    // The flag puts the separator only between elements, so an empty array gives an empty string
    // and one element gives no separator.
    boolean isNotFirst = false;
    for (T t : array) {
      if (isNotFirst)
        sb.append(seperator);
      else
        isNotFirst = true;
      sb.append(toStringFunction == null ? t.toString() : toStringFunction.apply(t));
    }
    return sb.toString();
  }
}
