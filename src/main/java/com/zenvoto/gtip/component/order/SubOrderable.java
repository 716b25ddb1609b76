package com.zenvoto.gtip.component.order;

import java.util.List;

import org.springframework.core.Ordered;

/**
 * 从排序接口
 * @see org.springframework.core.Ordered
 */
public interface SubOrderable extends Ordered {
    /**
     * 获取排序信息
     * 
     * @return 排序信息列表
     */
    public List<OrderInfor> orderInfor();
}
