/*
 * Writes a value from the Struts value stack to the tag output, optionally reading a property of
 * it and formatting dates. start resolves the value expression, defaulting to the top of the
 * stack, and evaluates property and format attributes wrapped in %{...}. It then either reads
 * value directly as a String, or pushes the value object and reads property against it. The text,
 * or the default when it is null, is escaped before writing.
 */
package com.zenvoto.gtip.tag.components;

import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.logging.Logger;
import com.opensymphony.xwork2.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import ognl.TypeConverter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.struts2.components.Component;
import org.springframework.util.StringUtils;

/**
 * 功能：实现自定义的ValueStack对象的获取值工能
 * 自定义扩展属性，支持在 value 对象上按 property 取值，日期按 format 格式化
 *
 */
public class Property extends Component {

    /** The logger instance for this class. */
    private static final Logger LOG = LoggerFactory.getLogger(Property.class);

    /**
     * Expression read against the value object; when blank, value itself is read as a String.
     */
    private String property;

    public Property(ValueStack stack) {
        super(stack);
    }

    private String defaultValue;

    /**
     * HTML escaping is on unless turned off; both escapes may apply, HTML first.
     */
    private boolean escape = true;

    private boolean escapeJavaScript = false;

    private String value;

    private String format;

    public void setFormat(String format) {
        this.format = format;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setEscape(boolean escape) {
        this.escape = escape;
    }

    public void setEscapeJavaScript(boolean escapeJavaScript) {
        this.escapeJavaScript = escapeJavaScript;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean start(Writer writer) {

        // 先执行父类逻辑
        boolean result = super.start(writer);

        // start overwrites value and may overwrite property and format, so after the first call
        // these fields hold evaluated results.
        if (this.value == null) {
            // 设置默认值为top栈，搜索这个栈
            this.value = "top";
        } else {
            // could be an OGNL expression so anything inside of it
            // is ambiguous and not literal like the property name itself
            // such as default value
            // 可能是OGNL表达式，因此它里面的任何东西都是不明确的，就像属性名本身一样，比如默认值
            this.value = stripExpressionIfAltSyntax(this.value);
        }

        // Only a property fully wrapped in %{...} is evaluated; e.g. "%{col}" with col = "name" on
        // the stack becomes "name".
        if (StringUtils.hasText(property) && property.startsWith("%{") && property.endsWith("}")) {
            // strip out the expression brackets and evaluate
            property = getStack().findString(property.substring(2, property.length() - 1), throwExceptionOnELFailure);
        }

        if (StringUtils.hasText(format) && format.startsWith("%{") && format.endsWith("}")) {
            // strip out the expression brackets and evaluate
            format = getStack().findString(format.substring(2, format.length() - 1), throwExceptionOnELFailure);
        }

        // The OGNL converter comes from the stack context under "_typeConverter" and is used only
        // when property is set.
        TypeConverter converter = (TypeConverter) getStack().getContext().get("_typeConverter");

        String actualValue;
        if (!StringUtils.hasText(property)) {
            // 直接按 value 表达式取字符串值
            actualValue = (String) getStack().findValue(value, String.class, throwExceptionOnELFailure);
        } else {
            // Pushing the object makes property resolve against it first; e.g. value "user" with
            // property "name" reads user.name.
            Object t = getStack().findValue(value, throwExceptionOnELFailure);
            if (t != null) {
                getStack().push(t);
                try {
                    t = getStack().findValue(property, throwExceptionOnELFailure);
                    actualValue = convertValue(t, converter);
                } finally {
                    // Popping in finally keeps the stack balanced even if the lookup or the
                    // conversion throws.
                    getStack().pop();
                }
            } else {
                actualValue = null;
            }
        }

        try {
            if (actualValue != null) {
                // Nothing is written when both the value and the default are null.
                writer.write(prepare(actualValue));
            } else if (defaultValue != null) {
                writer.write(prepare(defaultValue));
            }
        } catch (IOException e) {
            // A write failure is only logged, and the tag still returns the parent's result.
            LOG.info("Could not print out value '" + this.value + "'", e, new String[] {});
        }

        return result;
    }

    private String convertToString(Object value, TypeConverter converter) {
        return (String) converter.convertValue(getStack().getContext(), getStack().getRoot(), null, null, value,
                String.class);
    }

    private String convertValue(Object t, TypeConverter converter) {

        if (t == null) {
            return null;
        }

        Class<?> clz = t.getClass();
        // Dates and their subclasses are formatted rather than converted, with a fixed pattern
        // when format is blank. The fallback is stored in format, so later dates reuse it.
        if (Date.class.isAssignableFrom(clz)) {
            if (!StringUtils.hasText(format)) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            return DateFormatUtils.format((Date) t, format);
        }

        return convertToString(t, converter);
    }

    private String prepare(String in) {

        String out = in;

        if (escape) {
            out = StringEscapeUtils.escapeHtml(out);
        }

        if (escapeJavaScript) {
            out = StringEscapeUtils.escapeJavaScript(out);
        }

        return out;
    }

}
