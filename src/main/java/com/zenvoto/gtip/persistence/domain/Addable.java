package com.zenvoto.gtip.persistence.domain;

/**
 * 可进行添加操作
 * <ul>
 * <li>对象可添加时，调用此方法进行必要的检查</li>
 * <li>对象不可添加时，提供自定义错误消息</li>
 * </ul>
 */
public interface Addable {

    /**
     * 判断对象是否可添加
     *
     * @return 是否可添加
     */
    boolean canAdd();
}
