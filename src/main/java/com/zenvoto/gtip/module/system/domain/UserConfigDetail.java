/*
 * Persistent key/value entry that belongs to one UserConfigInfor, mapped to p_user_config_detail
 * with a read-write second-level cache. Only the value takes part in change tracking: modifyTo
 * records and applies a value change, and canModify accepts every update.
 */
package com.zenvoto.gtip.module.system.domain;

import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.domain.Modifiable;
import com.zenvoto.gtip.util.EqualsUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 授权用户配置详细信息
 */
@Entity
@Table(name = "p_user_config_detail")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Domain(name = "授权用户配置详细信息")
public class UserConfigDetail extends BaseDomain<UserConfigDetail> implements Modifiable<UserConfigDetail>, Cloneable {

    /**
     * Mapped to column f_key through the getter, since the annotations sit on the getters and the
     * entity uses property access.
     */
    private String key;
    private String value;
    private UserConfigInfor userConfigInfor;
    
    /**
     * No-argument constructor that JPA needs to instantiate loaded rows.
     */
    public UserConfigDetail(){
        
    }
    
    public UserConfigDetail(String key, String value, UserConfigInfor userConfigInfor) {
        this.key = key;
        this.value = value;
        this.userConfigInfor = userConfigInfor;
    }
    
    @Column(name = "f_key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Basic
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Lazy many-to-one that owns the link and holds the user_config_infor_id foreign key, which
     * UserConfigInfor's list is mapped by.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_config_infor_id")
    public UserConfigInfor getUserConfigInfor() {
        return userConfigInfor;
    }

    public void setUserConfigInfor(UserConfigInfor userConfigInfor) {
        this.userConfigInfor = userConfigInfor;
    }

    /**
     * Compares only value, through EqualsUtils; key and owner are never examined. For this value
     * "10" and other "20", it returns one FieldModifyDetail (value, old "10", new "20") and leaves
     * this holding "20". Equal values give an empty list and no change.
     */
    @Override
    public List<FieldModifyDetail> modifyTo(UserConfigDetail other) {
        List<FieldModifyDetail> fieldModifyDetailList = new ArrayList<FieldModifyDetail>();
        
        if (!EqualsUtils.equals(this.getValue(), other.getValue())) {
            fieldModifyDetailList.add(new FieldModifyDetail("value", "值", this.getValue(), other.getValue()));
            this.setValue(other.getValue());
        }
        
        return fieldModifyDetailList;
    }

    /**
     * Every incoming change is allowed, with no check on other.
     */
    @Override
    public boolean canModify(UserConfigDetail other) {
        return true;
    }
}
