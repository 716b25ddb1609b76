/*
 * A fastjson serializer whose setContext override always builds a new SerialContext from the
 * parent, object and field name, so the chain of contexts stays complete.
 */
package com.zenvoto.gtip.component.json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerialContext;

/**
 * 禁用循环引用检测时仍然记录序列化上下文的JSONSerializer，
 * 使按属性路径(如result.name)过滤的PropertyPreFilter可以取得当前属性的完整路径
 *
 */
public class JsonSerializerX extends JSONSerializer {

    @Override
    public void setContext(SerialContext parent, Object object, Object fieldName) {
        setContext(new SerialContext(parent, object, fieldName));
    }
}
