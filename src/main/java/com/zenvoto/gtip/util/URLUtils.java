/*
 * Appends each map entry as &key=value to a URL, first adding a placeholder _1=1 parameter when
 * needed so every pair can start with &.
 */
package com.zenvoto.gtip.util;

import java.util.Map;

public class URLUtils {
  public static String addParam(String url, Map<String, String> param) {
    StringBuilder sb = new StringBuilder(url);
    int questionMark = url.indexOf("?");
    if(questionMark < 0)
      sb.append("?_1=1");
    else if(questionMark == 0)
      sb.append("_1=1");
    for (Map.Entry<String, String> e : param.entrySet()) {
      sb.append("&").append(e.getKey()).append("=").append(e.getValue());
    }
    return sb.toString();
  }
}
