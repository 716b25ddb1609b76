/*
 * Entity linking a User to any Resourceable. The user is a lazy many-to-one on user_id, and the
 * resource is a Hibernate @Any association stored as a type string in resource_type plus a long id
 * in resource_id. deleteOnResourceDeleted removes every link that points to a given resource.
 */
package com.zenvoto.gtip.persistence.domain;

import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.util.ClassUtils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Any;
import org.hibernate.annotations.AnyMetaDef;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户资源信息，表示用户绑定的资源信息
 *
 */
@Entity
@Table(name = "p_user_resource")
@Domain(name = "用户资源信息")
public class UserResource extends BaseDomain {

    /**
     * 用户对象
     */
    private User user;

    /**
     * 绑定的资源
     */
    private Resourceable resource;

    /**
     * No-argument constructor that Hibernate uses to create instances when loading rows.
     */
    public UserResource() {
    }

    public UserResource(User user, Resourceable resource) {
        this.user = user;
        this.resource = resource;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_id")
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Eager fetch loads the linked resource whenever a UserResource is loaded.
     */
    @Any(metaColumn = @Column(name = "resource_type"), fetch = FetchType.EAGER)
    @AnyMetaDef(idType = "long", metaType = "string", metaValues = {})
    @JoinColumn(name = "resource_id")
    public Resourceable getResource() {
        return resource;
    }

    public void setResource(Resourceable resourceable) {
        this.resource = resourceable;
    }

    /**
     * 基础资源删除时，同时删除绑定该资源的用户资源信息
     *
     * @param resourceable 资源
     */
    @Transactional
    public static void deleteOnResourceDeleted(Resourceable resourceable) {
        // Bulk HQL delete that runs directly in the database. It matches resource.class against
        // the class name from ClassUtils.findRealClass and resource.id against the id.
        // UserResource objects already held in the session are not updated by it.
        sessionFactory.getCurrentSession().createQuery("delete from UserResource where resource.class = ? and resource.id = ?")
                .setParameter(0, ClassUtils.findRealClass(resourceable).getName())
                .setParameter(1, resourceable.getId()).executeUpdate();
    }
}
