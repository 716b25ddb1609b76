package com.zenvoto.gtip.component.json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import org.hibernate.proxy.HibernateProxy;

/**
 * 支持hibernate延迟加载代理对象的JSONSerializer，代理对象按其实体类序列化
 *
 */
public class JsonSerializerX extends JSONSerializer {

    @Override
    public ObjectSerializer getObjectWriter(Class<?> clazz) {
        if (HibernateProxy.class.isAssignableFrom(clazz)) {
            return super.getObjectWriter(clazz.getSuperclass());
        }
        return super.getObjectWriter(clazz);
    }
}
