/*
 * Copies the values for the given keys from one map into another.
 */
package com.zenvoto.gtip.util;

import java.util.Map;

public class MapUtils {
  @SuppressWarnings("unchecked")
  public static <T,V> void copy(Map<T,V> sourceMap, Map<T,V> destMap, T... keys) {
    for(T key : keys){
      destMap.put(key, sourceMap.get(key));
    }
  }
}
