/*
 * Static string helpers: comma splitting with trimming, and replacement of {name} placeholders
 * from a map.
 */
package com.zenvoto.gtip.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches a brace pair around one or more characters with no braces inside; group 1 is the
     * name, so "{{a}}" matches only the inner "{a}".
     */
    private static final Pattern QUOTE_PARAM_PATTERN = Pattern.compile("\\{([^{}]+)\\}");

    /**
     * 以逗号分割字符串，元素前后空白被去除
     *
     * @param str 字符串
     * @return 分割后的数组，str为null时为空数组
     */
    public static String[] splitStringByComma(String str) {
        if (str == null) {
            return new String[0];
        }
        // split drops trailing empty pieces, so "a, b,," gives ["a","b"], while "" gives one empty
        // string.
        String[] strs = str.split(",");
        for (int i = 0; i < strs.length; i++) {
            strs[i] = strs[i].trim();
        }
        return strs;
    }

    /**
     * 替换消息中的{param}为参数值，无此参数时保留原文
     *
     * @param message 消息
     * @param params  参数
     * @return 替换后的消息
     */
    public static String replaceQuoteParam(String message, Map<String, Object> params) {
        if (message == null || params == null) {
            return message;
        }
        Matcher matcher = QUOTE_PARAM_PATTERN.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            // Example: "Hi {name}, {x}" with name=Bob gives "Hi Bob, {x}"; a key mapped to null
            // becomes the text "null".
            String replacement = params.containsKey(key) ? String.valueOf(params.get(key)) : matcher.group();
            // quoteReplacement keeps any $ or \ in the value from being read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
