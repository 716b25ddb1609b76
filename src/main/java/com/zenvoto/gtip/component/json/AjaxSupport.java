/*
 * Sends an AJAX reply made of a success flag, a message and a payload, as JSON on the current
 * Struts response. sendSuccessText and sendFailText wrap the data in AjaxMessageResult and turn
 * caller property names into whitelist paths under "result". The nested filter lets only those
 * paths and their parents through during fastjson serialisation. Paths are built from the
 * serializer's context chain, and "*" stands for one path segment.
 */
package com.zenvoto.gtip.component.json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyPreFilter;
import com.alibaba.fastjson.serializer.SerialContext;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.struts2.ServletActionContext;

public class AjaxSupport {
    /**
     * includeProperties are paths relative to the payload, such as "name" or "items.*".
     */
    public static <T> void sendFailText(String message, T t, String... includeProperties) {
        includeProperties = initIncludeProperties(includeProperties);
        AjaxMessageResult<T> ajaxMessageResult = new AjaxMessageResult<>(false, message, t);
        sendText(ajaxMessageResult, includeProperties);
    }

    private static void sendText(Object object, String[] includeProperties) {
        JSONSerializer jsonSerializer = new JsonSerializerX();
        // These features write null strings as "", null lists as [] and null booleans as false,
        // and keep null map values. Dates use the default date format, and a repeated object is
        // written again instead of as a $ref.
        jsonSerializer.config(SerializerFeature.WriteNullStringAsEmpty, true);
        jsonSerializer.config(SerializerFeature.WriteDateUseDateFormat, true);
        jsonSerializer.config(SerializerFeature.WriteMapNullValue, true);
        jsonSerializer.config(SerializerFeature.WriteNullBooleanAsFalse, true);
        jsonSerializer.config(SerializerFeature.WriteNullListAsEmpty, true);
        jsonSerializer.config(SerializerFeature.DisableCircularReferenceDetect, true);
        // initIncludeProperties always adds three names, so the filter is installed only when the
        // caller gave at least one property; otherwise the whole payload is written.
        if (includeProperties.length > 3) jsonSerializer.getPropertyPreFilters().add(new PropertyPreOnlyFilter(includeProperties));
        jsonSerializer.write(object);
        String text = jsonSerializer.getWriter().toString();
        // ServletActionContext gives the response bound to the current Struts request thread, so
        // this must run on that thread.
        AjaxResponse.sendText(ServletActionContext.getResponse(), text);
    }

    public static <T> void sendSuccessText(String message, T t, String... includeProperties) {
        includeProperties = initIncludeProperties(includeProperties);
        AjaxMessageResult<T> ajaxMessageResult = new AjaxMessageResult<>(true, message, t);
        sendText(ajaxMessageResult, includeProperties);
    }

    /**
     * For ("name", "items.*") the result is ["result.name", "result.items.*", "bool", "message",
     * "result"]; for none or null it is just the last three.
     */
    private static String[] initIncludeProperties(String... includeProperties) {
        int includePropertiesLength = includeProperties == null ? 0 : includeProperties.length;
        String[] results = new String[includePropertiesLength + 3];
        int i;
        for (i = 0; i < includePropertiesLength; i++) {
            results[i] = "result." + includeProperties[i];
        }
        results[i++] = "bool";
        results[i++] = "message";
        results[i] = "result";
        return results;
    }
    /**
     * Whitelist filter: a property is written only if its dotted path is listed, is a parent of a
     * listed path, or matches a wildcard pattern.
     */
    private static class PropertyPreOnlyFilter implements PropertyPreFilter {
        String[] onlyProperties;
        Pattern[] patterns;

        private PropertyPreOnlyFilter(String[] onlyProperties) {
            List<String> strList = new ArrayList<String>();
            List<Pattern> patternList = new ArrayList<Pattern>();
            for (String s : onlyProperties) {
                strList.add(s);
                if (s.indexOf('*') != -1) {
                    // "result.items.*" becomes the pattern ^result\.items\.[^.]+. Because
                    // matches() needs the whole path, "result.items.id" passes but
                    // "result.items.id.x" does not.
                    s = s.replaceAll("\\*", "[^.]+");
                    s = s.replaceAll("\\.", "\\\\.");
                    Pattern p = Pattern.compile("^" + s);
                    patternList.add(p);
                }
            }
            this.onlyProperties = strList.toArray(new String[strList.size()]);
            this.patterns = patternList.toArray(new Pattern[patternList.size()]);
        }

        private boolean containInclude(String s) {
            for (String st : this.onlyProperties) {
                // The prefix test lets parents through; with "result.user.name" listed, the paths
                // "result" and "result.user" are also written.
                if (st.equals(s) || st.startsWith(s + ".")) {
                    return true;
                }
            }
            for (Pattern p : this.patterns) {
                if (p.matcher(s).matches()) return true;
            }
            return false;
        }

        @Override
        public boolean apply(JSONSerializer serializer, Object source, String name) {
            // Adds the property being decided to the current context, so the path ends with that
            // property's name.
            SerialContext nowContext = new SerialContext(serializer.getContext(), source, name);
            String nowPath = getLinkedPath(nowContext);
            return containInclude(nowPath);
        }

        /**
         * Joins field names from the root down with dots, skipping integer indexes and null names.
         * For example, root → "result" → index 0 → "name" gives "result.name", so list items share
         * their list's path.
         */
        private static String getLinkedPath(SerialContext serialContext) {
            boolean isCollection = serialContext.getFieldName() instanceof Integer;
            boolean isFieldNameNull = serialContext.getFieldName() == null;

            if (serialContext.getParent() == null) return isCollection ? "" : isFieldNameNull ? "" : String.valueOf(serialContext.getFieldName());
            String parentLinkedPath = getLinkedPath(serialContext.getParent());

            if (isCollection || isFieldNameNull) return parentLinkedPath;
            return parentLinkedPath.length() == 0 ? String.valueOf(serialContext.getFieldName()) : parentLinkedPath + "." + serialContext.getFieldName();
        }
    }
}
