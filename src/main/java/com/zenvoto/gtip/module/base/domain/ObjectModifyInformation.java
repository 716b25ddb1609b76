/*
 * Header row of one audited edit, recording who made it, when, the class name and id of the
 * changed object, and the FieldModifyDetail rows for each changed field. Records are immutable and
 * cached read-only. The static list query filters by date range, modified id, class and username,
 * and limits non-system users to their own records and those of users under their path. save
 * stores a record only for a non-blank, non-system username.
 */
package com.zenvoto.gtip.module.base.domain;

import com.zenvoto.gtip.component.DateRange;
import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Immutable;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Entity
@Table(name = "p_object_modify_information")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "modify_infor_type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "OBJECT_MODIFY_INFORMATION")
@Cache(usage = CacheConcurrencyStrategy.READ_ONLY)
@Immutable
@Domain(name = "对象修改信息")
public class ObjectModifyInformation extends BaseDomain implements Serializable {
    private String username;
    private Date date;
    private List<FieldModifyDetail> fieldModifyDetailList;
    /**
     * Holds a fully qualified class name, which getTypeName resolves with Class.forName.
     */
    private String clazz;
    /**
     * Id of the modified object; as a primitive it defaults to 0, which list treats as no filter.
     */
    private long modifyId;

    @Column
    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    @Basic
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Column(name = "f_date")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The detail rows own the foreign key, and cascading carries saving or removing this record
     * over to them.
     */
    @OneToMany(mappedBy = "objectModifyInformation", cascade = {CascadeType.REMOVE, CascadeType.ALL})
    public List<FieldModifyDetail> getFieldModifyDetailList() {
        return fieldModifyDetailList;
    }

    public void setFieldModifyDetailList(List<FieldModifyDetail> fieldModifyDetailList) {
        this.fieldModifyDetailList = fieldModifyDetailList;
    }

    @Column(name = "modify_id")
    public long getModifyId() {
        return modifyId;
    }

    public void setModifyId(long modifyId) {
        this.modifyId = modifyId;
    }


    /**
     * Any failure to load the stored name, including a null name, yields null instead of an
     * exception.
     */
    @Override
    @Transient
    public String getTypeName() {
        Class clazz = null;
        try {
            clazz = Class.forName(getClazz());
        } catch (Exception ignore) {
        }
        return clazz == null ? null : DomainTypeNameHelper.getTypeName(clazz);
    }

    /**
     * Each filter is added only when its criterion is set: an initialized date range, a non-zero
     * modifyId, a non-null clazz, or a non-blank username. Results come newest first by id.
     */
    @Transactional
    public static List<ObjectModifyInformation> list(User user, ObjectModifyInformation modifyCriteria, DateRange dateRange, Page page) {
        String username = modifyCriteria.getUsername();
        // An explicit username is passed to user.validateAncestor before it becomes an exact-match
        // filter, and it replaces the path-based restriction below.
        if (StringUtils.hasText(username)) {
            user.validateAncestor(username);
        }
        DetachedCriteria criteria = DetachedCriteria.forClass(ObjectModifyInformation.class, "m");
        if (dateRange != null && !dateRange.isUnInitialize()) {
            criteria.add(dateRange.toCriterion("m.date"));
        }
        if (modifyCriteria.getModifyId() != 0) {
            criteria.add(Restrictions.eq("m.modifyId", modifyCriteria.getModifyId()));
        }
        if (modifyCriteria.getClazz() != null) {
            criteria.add(Restrictions.eq("m.clazz", modifyCriteria.getClazz()));
        }
        if (StringUtils.hasText(username)) {
            criteria.add(Restrictions.eq("m.username", username));
        } else if (!user.isSysUser()) {
            // 非系统用户只能查看自己及路径在其之下的用户的修改记录
            DetachedCriteria subCriteria = DetachedCriteria.forClass(User.class)
                    .setProjection(Projections.id())
                    .add(Restrictions.eqProperty("username", "m.username"))
                    .add(Restrictions.like("path", user.getSelfPath(), MatchMode.START));
            // Matches the user's own records, or any record whose username belongs to a User whose
            // path starts with the requester's self path, through a correlated exists subquery;
            // system users get no such restriction.
            criteria.add(Restrictions.or(
                    Restrictions.eq("m.username", user.getUsername()),
                    Subqueries.exists(subCriteria))
            );
        }

        return listByCriteria(criteria, page, Order.desc("m.id"));
    }

    /**
     * Records with a blank or system username are dropped without error; all others go through
     * directSave.
     */
    @Override
    @Transactional
    public void save() {
        String username = getUsername();
        if (StringUtils.hasText(username) && !User.isSysUsername(username)) {
            directSave();
        }
    }
}
