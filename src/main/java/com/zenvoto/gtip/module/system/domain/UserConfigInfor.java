/*
 * Persistent per-username container of UserConfigDetail entries, with static and instance helpers
 * that query through the current Hibernate session. The username selects the row, and the eagerly
 * loaded detail list serves reads. addOrUpdateUserConfigDetail writes a single key straight to the
 * database: it queries for the existing detail, then updates it or saves a new one.
 */
package com.zenvoto.gtip.module.system.domain;

import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.springframework.transaction.annotation.Transactional;

/**
 * 授权用户配置信息
 */
@Entity
@Table(name = "p_user_config_infor")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Domain(name = "授权用户配置信息")
public class UserConfigInfor extends BaseDomain {
    private String username;
    
    /**
     * Filled by Hibernate; it stays null on an object built by a constructor until
     * addUserConfigDetail runs.
     */
    private List<UserConfigDetail> userConfigDetailList;
    
    public UserConfigInfor() {
        
    }
    
    public UserConfigInfor(String username) {
        this.username = username;
    }
    
    /**
     * Inverse side, mapped by UserConfigDetail.userConfigInfor and loaded eagerly so callers can
     * scan the list without another query.
     */
    @OneToMany(mappedBy = "userConfigInfor", fetch = FetchType.EAGER)
    public List<UserConfigDetail> getUserConfigDetailList() {
        return userConfigDetailList;
    }

    public void setUserConfigDetailList(List<UserConfigDetail> userConfigDetailList) {
        this.userConfigDetailList = userConfigDetailList;
    }
    
    @Basic
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Sets the back reference before adding, because the detail's side holds the foreign key;
     * nothing is persisted here.
     */
    public void addUserConfigDetail(UserConfigDetail detail) {
        detail.setUserConfigInfor(this);
        if (this.getUserConfigDetailList() == null) {
            this.userConfigDetailList = new ArrayList<UserConfigDetail>();
        }
        this.getUserConfigDetailList().add(detail);
    }
    
    @Transactional
    public static UserConfigInfor getByUsername(String username){
        // uniqueResult gives null when no row matches and throws if more than one row has this
        // username.
        return (UserConfigInfor) sessionFactory.getCurrentSession()
            .createQuery("from UserConfigInfor where username = ?").setString(0, username).uniqueResult();
    }
    
    @Transactional
    private UserConfigDetail getUserConfigDetailByKey(String key){
        // Looks up the key in the database by this entity, rather than scanning the in-memory
        // list.
        return (UserConfigDetail) sessionFactory.getCurrentSession()
            .createQuery("from UserConfigDetail where userConfigInfor = ? and key = ?")
            .setEntity(0, this).setString(1, key).uniqueResult();
    }
    
    /**
     * 添加或更新属性值。
     * @param key 属性key
     * @param value 属性值
     */
    @Transactional
    public void addOrUpdateUserConfigDetail(String key, String value){
        // An existing detail is updated in place. Otherwise a new one linked to this object is
        // saved directly and is not added to userConfigDetailList.
        UserConfigDetail detail = getUserConfigDetailByKey(key);
        if (detail != null) {
            detail.setValue(value);
            detail.update();
        } else {
            detail = new UserConfigDetail(key, value, this);
            detail.save();
        }
    }
    
}
