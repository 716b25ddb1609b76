/*
 * Property editor converting between Date values and text via DateUtils, registered for Date.
 */
package com.zenvoto.gtip.component.typeconverter;

import com.zenvoto.gtip.util.DateUtils;

import java.beans.PropertyEditorSupport;
import java.util.Date;

import org.springframework.util.StringUtils;

/**
 * 日期属性编辑器        <br/>
 * 把字符串类型的时间转换成Date
 *
 */
public class DatePropertyEditor extends PropertyEditorSupport implements CustomerPropertyEditor {

    public Class<?> supportType() {
        return Date.class;
    }

    /**
     * {@inheritDoc}
     * @return
     */
    @Override
    public String getAsText() {
        Object value = getValue();
        // Non-Date values, including null, fall back to the standard PropertyEditorSupport text.
        if (value instanceof Date) {
            return DateUtils.formatDate(((Date) value));
        } else
            return super.getAsText();
    }

    /**
     * 用DateUtils解析时间字符串 <br/>
     * @param text
     * @throws IllegalArgumentException
     */
    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        // Null, empty or whitespace-only text sets the value to null instead of reaching
        // DateUtils.parseDate.
        if (!StringUtils.hasText(text)) {
            super.setValue(null);
        } else {
            super.setValue(DateUtils.parseDate(text));
        }
    }
}
