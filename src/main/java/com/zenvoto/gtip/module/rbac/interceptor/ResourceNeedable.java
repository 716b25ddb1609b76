/*
 * Implemented by actions whose listed methods act on resources; ResourceNeedInterceptor reads the
 * method names and the type-to-resource map.
 */
package com.zenvoto.gtip.module.rbac.interceptor;

import com.zenvoto.gtip.persistence.domain.Resourceable;

import java.util.List;
import java.util.Map;

public interface ResourceNeedable {

    /**
     * @return 需要进行资源判断的方法名列表
     */
    public List<String> getResourceNeedableMethodList();

    /**
     * @return 资源需求表
     */
    public Map<Class<? extends Resourceable>, Resourceable> resource();

}
