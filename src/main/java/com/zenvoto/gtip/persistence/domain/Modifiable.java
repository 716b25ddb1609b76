package com.zenvoto.gtip.persistence.domain;

import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;

import java.util.List;

/**
 * 可修改的
 * <ul>
 * <li>对象可修改时，可在修改的时候进行必要的检查</li>
 * <li>对象不可修改时，提供自定义错误消息</li>
 * <li>对象可修改时，修改为新对象，并返回修改域信息</li>
 * </ul>
 * 类型参数决定了可被修改的新对象的类型
 *
 */
public interface Modifiable<T> {

    /**
     * 修改为此对象
     *
     * @param newObj 被修改的新对象
     * @return 修改域信息
     */
    List<FieldModifyDetail> modifyTo(T newObj);

    /**
     * 判断对象是否可修改
     *
     * @return 是否可修改
     */
    boolean canModify(T newObj);
}
