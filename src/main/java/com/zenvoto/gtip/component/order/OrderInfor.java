/*
 * Immutable pairing of a class with its integer order, collected from MainOrderable
 * implementations and written out as ordering lines.
 */
package com.zenvoto.gtip.component.order;

/**
 * 排序信息
 */
public class OrderInfor {
    private final Class orderClass;
    private final int order;

    public OrderInfor(Class orderClass, int order) {
        this.orderClass = orderClass;
        this.order = order;
    }

    public Class getOrderClass() {
        return orderClass;
    }

    public int getOrder() {
        return order;
    }
}
