/*
 * Persistent code/value dictionary entry stored in one table, with subclasses told apart by the
 * dictionary_type column. It also holds the validation and audit logic for adding and editing
 * entries. Adding goes through save, which asserts canAdd, persists the entry and then pushes it
 * to DictionaryDataHelper. Editing goes through update, which asserts canModify, diffs fields with
 * modifyTo, persists only when something changed and writes an ObjectModifyInformation record.
 * Code and value uniqueness is checked per concrete subclass by queries, and a static registry
 * maps subclasses to display names.
 */
package com.zenvoto.gtip.module.base.domain;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.component.UnRemovableMap;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.helper.DictionaryDataHelper;
import com.zenvoto.gtip.persistence.domain.Addable;
import com.zenvoto.gtip.persistence.domain.Codeable;
import com.zenvoto.gtip.persistence.domain.CodeableBaseDomain;
import com.zenvoto.gtip.persistence.domain.DataIdentify;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.domain.Modifiable;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;
import com.zenvoto.gtip.util.ClassUtils;
import com.zenvoto.gtip.util.EqualsUtils;
import com.zenvoto.gtip.util.ModifyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Entity
@Table(name = "p_dictionary")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "dictionary_type",
        discriminatorType = DiscriminatorType.STRING,
        length = 100)
@DiscriminatorValue(value = "DICTIONARY")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DataIdentify(identifies = {
        "code"
})
@Domain(name = "字典")
public class Dictionary extends CodeableBaseDomain<Dictionary> implements Serializable, Modifiable<Dictionary>, Addable, Codeable {
    // Registry from dictionary subclass to display name, shared by all instances; it is filled
    // only by addDictionaryTypeName and exposed read-only by getDictionaryMap.
    private static final Map<Class, String> DICTIONARY_MAP = new UnRemovableMap<>();

    private String code;
    private String value;
    private boolean forbid;

    public Dictionary() {
        super();
    }

    public Dictionary(String code, String value) {
        this.code = code;
        this.value = value;
    }
    // Copies only code and value into a new instance of clazz, so forbid and id are not carried
    // over.
    public static <T extends Dictionary> T createDictionary(Class<T> clazz, Dictionary dictionary){
        return createDictionary(clazz, dictionary.getCode(), dictionary.getValue());
    }
    // Needs an accessible no-arg constructor; instantiation or access failures are swallowed and
    // reported as one IllegalArgumentException, so null is never returned.
    public static <T extends Dictionary> T createDictionary(Class<T> clazz, String code, String value){
        T t = null;
        try {
            t = clazz.newInstance();
        } catch (InstantiationException ignore) {
        } catch (IllegalAccessException ignore) {
        }
        if(t == null){
            throw new IllegalArgumentException("实例化子字典失败");
        }
        t.setCode(code);
        t.setValue(value);
        return t;
    }

    @Basic
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Basic
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Column
    public boolean isForbid() {
        return forbid;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    // True only for subclasses registered through addDictionaryTypeName; Dictionary itself is
    // never a key.
    public static boolean containType(Class clazz) {
        return DICTIONARY_MAP.containsKey(clazz);
    }

    @Override
    public String toString() {
        return "Dictionary{"
                + "id=" + getId()
                + ", code='" + code + '\''
                + ", value='" + value + '\''
                + '}';
    }

    // Ignores Dictionary itself and any class outside its hierarchy, so only proper subclasses are
    // recorded.
    public static void addDictionaryTypeName(Class<?> clazz, String name) {
        if (Dictionary.class.isAssignableFrom(clazz) && !Dictionary.class.equals(clazz)) {
            DICTIONARY_MAP.put(clazz, name);
        }
    }

    // Builds the audit diff against the incoming values. Code is always compared, but value only
    // when the incoming value has text, so a blank value means keep the current one. For example,
    // value "Red" against "" adds no entry, while against "Blue" it adds one with before "Red" and
    // after "Blue".
    @Override
    public List<FieldModifyDetail> modifyTo(Dictionary other) {
        List<FieldModifyDetail> fieldModifyDetailList = new ArrayList<>();
        String code = getCode();
        if (!EqualsUtils.equals(code, other.getCode())) {
            fieldModifyDetailList.add(new FieldModifyDetail("code", "代码", code, other.getCode()));
        }
        String value = getValue();
        if (StringUtils.hasText(other.getValue()) && !EqualsUtils.equals(value, other.getValue())) {
            fieldModifyDetailList.add(new FieldModifyDetail("value", "名称", value, other.getValue()));
        }
        return fieldModifyDetailList;
    }

    public static Map<Class, String> getDictionaryMap() {
        return Collections.unmodifiableMap(DICTIONARY_MAP);
    }

    // Equality is by resolved real class plus code, so two subclasses with the same code are not
    // equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!ClassUtils.findRealClass(this).equals(ClassUtils.findRealClass(o))) {
            return false;
        }
        Dictionary that = (Dictionary) o;
        return EqualsUtils.equals(getCode(),that.getCode());
    }

    @Override
    public int hashCode() {
        // Class hash times 31 plus code hash, with a null code adding 0; this uses the same two
        // parts as equals, so equal objects hash alike.
        return ClassUtils.findRealClass(this).hashCode()*31 + (getCode() == null?0:getCode().hashCode());
    }

    // Only a changed value is checked, and it is rejected when another entry of the same concrete
    // class already uses it; returning null allows the edit.
    @Override
    protected Message validateModify(Dictionary other) {
        if(!EqualsUtils.equals(getValue(),other.getValue())
                && hasValue((Class<Dictionary>)ClassUtils.findRealClass(this),other.getValue())){
            return Message.createMessage("dictionary.value.exist", getTypeName(), other.getValue());
        }
        return null;
    }

    // Checks run in a fixed order and stop at the first failure: blank code, blank value, code
    // length, code format, duplicate code, duplicate value.
    @Override
    protected Message validateAdd() {
        Class<? extends Dictionary> clazz = (Class<? extends Dictionary>) ClassUtils.findRealClass(this);
        String clazzValue = DomainTypeNameHelper.getTypeName(clazz);
        String code = getCode();
        String value = getValue();
        if (!StringUtils.hasText(code)) {
            return Message.createMessage("dictionary.code.empty", clazzValue);
        }
        if (!StringUtils.hasText(value)) {
            return Message.createMessage("dictionary.value.empty", clazzValue);
        }
        // The trimmed code is written back, so the length, format and duplicate checks and the
        // later save all use it; for example " AB " becomes "AB" and passes a code size of 2. The
        // value is not trimmed.
        code = code.trim();
        setCode(code);
        if (code.length() != getCodeSize()) {
            return Message.createMessage("codeable.code.length", code, String.valueOf(code.length()), String.valueOf(getCodeSize()));
        }
        if (!code.matches(getCodeFormat())) {
            return Message.createMessage("codeable.code.format.fail", code, getCodeFormatName());
        }
        if (hasCode(clazz, code)) {
            return Message.createMessage("dictionary.code.exist", clazzValue, code);
        }
        if (hasValue(clazz, value)) {
            return Message.createMessage("dictionary.value.exist", clazzValue, value);
        }
        return null;
    }

    // The base class is listed in default order, and any subclass is sorted by code ascending.
    @Transactional(readOnly = true)
    public static <T extends Dictionary> List<Dictionary> listByDictionaryType(Class<T> clazz, Page page) {
        DetachedCriteria criteria = DetachedCriteria.forClass(clazz);
        if (clazz.equals(Dictionary.class)) {
            return listByCriteria(criteria, page);
        } else {
            return listByCriteria(criteria, page, Order.asc("code"));
        }
    }

    @Override
    @Transactional
    public void save() {
        // Validation must pass before persisting, and the helper is updated only after super.save,
        // so a failing save never reaches it.
        boolean canAdd = canAdd();
        Asserts.assertTrue(canAdd, getValidateMessage());
        super.save();
        DictionaryDataHelper.putDictionary(this);
    }

    @Override
    @Transactional
    public String update(Dictionary dictionary) {
        // An edit with no detected differences returns null and writes nothing. Otherwise the
        // entity is updated, the helper is refreshed and the modification record is saved first,
        // so that its id (for example 12) can appear in the returned text ahead of the change
        // summary.
        boolean canModify = canModify(dictionary);
        Asserts.assertTrue(canModify, getValidateMessage());
        List<FieldModifyDetail> fieldModifyDetailList = modifyTo(dictionary);
        if (fieldModifyDetailList.size() > 0) {
            // Mirrors modifyTo: a blank incoming value leaves the stored value unchanged.
            if (StringUtils.hasText(dictionary.getValue())) {
                setValue(dictionary.getValue());
            }
            super.update();
            DictionaryDataHelper.putDictionary(this);
            ObjectModifyInformation objectModifyInformation = ModifyUtils.createModifyObject(fieldModifyDetailList, this, this.getClass());
            objectModifyInformation.save();
            return "修改记录(" + objectModifyInformation.getId() + ")->"
                        + ModifyUtils.getModifyInfor(fieldModifyDetailList);
        }

        return null;
    }

    // Counts rows of the concrete class with exactly this code, using a positional parameter; any
    // count above zero means the code is taken.
    @Transactional
    private static boolean hasCode(Class<? extends Dictionary> clazz, String code) {
        String hql = "select count(t) from " + clazz.getName() + " t where t.code = ?";
        return ((Number) sessionFactory.getCurrentSession().createQuery(hql).setString(0, code).uniqueResult()).longValue() > 0;
    }

    // Delegates to the inherited hasValue with the property name "value".
    @Transactional
    private static boolean hasValue(Class<? extends Dictionary> clazz, String value) {
        return hasValue(clazz,"value",value);
    }
}
