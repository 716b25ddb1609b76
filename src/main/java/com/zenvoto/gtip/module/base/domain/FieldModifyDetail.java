/*
 * Stores one changed field of an audited edit: its property name, a readable description, and its
 * text before and after the change. Rows are immutable and cached read-only, and each links lazily
 * to the ObjectModifyInformation that groups the changes of one edit. Dictionary.modifyTo builds
 * them through the four-argument constructor.
 */
package com.zenvoto.gtip.module.base.domain;

import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Domain;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Immutable;

@Entity
@Table(name = "p_field_modify_detail")
@Cache(usage = CacheConcurrencyStrategy.READ_ONLY)
@Immutable
@Domain(name = "字段修改详细信息")
public class FieldModifyDetail extends BaseDomain implements Serializable {
    private String field;

    private String fieldDesc;

    /**
     * Before and after values are kept as plain strings; for example, code "A1" changed to "B2"
     * stores exactly those two strings.
     */
    private String beforeModifyValue;

    private String afterModifyValue;

    private ObjectModifyInformation objectModifyInformation;

    public FieldModifyDetail() {

    }

    /**
     * Leaves the owning ObjectModifyInformation null until setObjectModifyInformation is called.
     */
    public FieldModifyDetail(String field, String fieldDesc, String beforeModifyValue, String afterModifyValue) {
        this.field = field;
        this.fieldDesc = fieldDesc;
        this.beforeModifyValue = beforeModifyValue;
        this.afterModifyValue = afterModifyValue;
    }


    /**
     * Owning side of the link: this object_modify_information_id column is what the mappedBy list
     * in ObjectModifyInformation reads.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "object_modify_information_id")
    public ObjectModifyInformation getObjectModifyInformation() {
        return objectModifyInformation;
    }

    public void setObjectModifyInformation(ObjectModifyInformation objectModifyInformation) {
        this.objectModifyInformation = objectModifyInformation;
    }

    @Column(name = "field_desc")
    public String getFieldDesc() {
        return fieldDesc;
    }

    public void setFieldDesc(String fieldDesc) {
        this.fieldDesc = fieldDesc;
    }

    @Basic
    public String getField() {
        return field;
    }

    public void setField(String property) {
        this.field = property;
    }

    @Column(name = "before_modify_value")
    public String getBeforeModifyValue() {
        return beforeModifyValue;
    }

    public void setBeforeModifyValue(String beforeModifyValue) {
        this.beforeModifyValue = beforeModifyValue;
    }

    @Column(name = "after_modify_value")
    public String getAfterModifyValue() {
        return afterModifyValue;
    }

    public void setAfterModifyValue(String afterModifyValue) {
        this.afterModifyValue = afterModifyValue;
    }
}
