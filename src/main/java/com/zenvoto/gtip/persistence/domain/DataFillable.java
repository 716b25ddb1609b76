package com.zenvoto.gtip.persistence.domain;

import java.util.Map;

/**
 * 数据装载完成后额外处理
 *
 */
public interface DataFillable {

    /**
     * 数据填充完成后，后置处理
     *
     * @param params 元数据参数
     */
    void postFill(Map<String, String> params);
}
