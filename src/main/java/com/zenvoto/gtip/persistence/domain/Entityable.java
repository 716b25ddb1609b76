package com.zenvoto.gtip.persistence.domain;

/**
 * 持久化实体，实现类请继承 {@link BaseDomain}
 *
 */
public interface Entityable extends Validatable {

    /**
     * 此对象的 id，自增，数据库主键。
     * 子类实现时请为此方法加上 @Id 与 @GeneratedValue(strategy = GenerationType.AUTO)
     *
     * @return id
     */
    long getId();

    /**
     * 设置 id
     *
     * @param id id
     */
    void setId(long id);
}
