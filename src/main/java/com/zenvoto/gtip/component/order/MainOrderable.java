/*
 * Ordered component that also supplies a list of ordering entries for classes.
 */
package com.zenvoto.gtip.component.order;

import java.util.List;

import org.springframework.core.Ordered;

/**
 * 主排序接口：指定实现类的排序优先级
 * @see org.springframework.core.Ordered
 */
public interface MainOrderable extends Ordered {
    public List<OrderInfor> orderInfor();
}
