/*
 * PropertyEditor that declares which target type it converts, for automatic registration.
 */
package com.zenvoto.gtip.component.typeconverter;

import java.beans.PropertyEditor;

/**
 * 自定义属性编辑器，supportType返回其支持的类型
 *
 */
public interface CustomerPropertyEditor extends PropertyEditor {
    Class<?> supportType();
}
