/*
 * Turns each entry of a map into its own map with two entries, "key" and "value", and returns
 * these in the source map's iteration order. Keys and values can be transformed by functions
 * first.
 */
package com.zenvoto.gtip.util.converter;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class MapConverter {

    public static <T> List<Map<String, T>> convertToMapList(Map<? extends T, ? extends T> map) {
        // With both functions null, keys and values are kept as they are. Because K and V both
        // extend T here, the casts in the general method hold.
        return convertToMapList(map, null, null);
    }

    public static <T, K, V> List<Map<String, T>> convertToMapList(Map<K, V> map, @Nullable Function<K, T> dowithKey, @Nullable Function<V, T> dowithValue) {
        List<Map<String, T>> mapList = new ArrayList<Map<String, T>>();
        for (Map.Entry<K, V> e : map.entrySet()) {
            Map<String, T> m = new HashMap<String, T>();
            T key = (dowithKey != null ? dowithKey.apply(e.getKey()) : (T) e.getKey());
            T value = (dowithValue != null ? dowithValue.apply(e.getValue()) : (T) e.getValue());
            m.put("key", key);
            m.put("value", value);
            mapList.add(m);
        }
        return mapList;
    }
}
