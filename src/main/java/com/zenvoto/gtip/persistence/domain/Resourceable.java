/*
 * Entities usable as access-controlled resources, exposing a name and id, plus one shared
 * placeholder instance that interface rules make static and final.
 */
package com.zenvoto.gtip.persistence.domain;

import com.zenvoto.gtip.component.Message;

/**
 * 具有可用资源的实体接口，作为受权限管制的领域类的资源对象
 *
 */
public interface Resourceable extends Entityable {

    /**
     * 获取资源的名称
     *
     * @return 资源的名称
     */
    String getName();

    /**
     * 提供统一的空参数资源
     */
    public final Resourceable EMPTY_PARAMEDRESOURCE = new Resourceable() {

        @Override
        public String getName() {
            return "空参数资源";
        }

        @Override
        public long getId() {
            // The placeholder has the unsaved id 0, and setId ignores its argument, so it never
            // gains an identity.
            return 0L;
        }

        @Override
        public void setId(long id) {

        }

        @Override
        public Message getValidateMessage() {
            return Message.createMessage("无验证信息");
        }
    };
}
