package com.zenvoto.gtip.persistence.domain;

/**
 * 表示这个对象是可删除的
 *
 * <ul>
 * <li>对象可删除时，调用此方法进行必要的检查</li>
 * <li>对象不可删除时，提供自定义错误消息</li>
 * </ul>
 *
 */
public interface Deletable {

    /**
     * 判断对象是否可删除
     *
     * @return 是否可删除
     */
    boolean canDelete();
}
