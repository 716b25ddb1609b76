/*
 * Base for persistent entities, combining identity, optimistic locking, validation hooks and
 * Hibernate access through one static SessionFactory that every instance and every static query
 * method shares, so setSessionFactory must run before any save, query or delete. canAdd, canModify
 * and canDelete first ask DomainOperationHelper, then run overridable hooks whose result is kept
 * in the transient message field and read back through getValidateMessage. update(T) chains bean
 * validation, canModify, the modifyTo diff, the session update, postUpdate and a saved
 * ObjectModifyInformation record. The static listByCriteria overloads all end in the Using-based
 * one, which binds a DetachedCriteria to the current session and applies counting, paging and
 * ordering.
 */
package com.zenvoto.gtip.persistence.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.component.adapter.Adaptable;
import com.zenvoto.gtip.component.adapter.Adapter;
import com.zenvoto.gtip.component.adapter.AdapterManager;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.module.base.domain.ObjectModifyInformation;
import com.zenvoto.gtip.persistence.domain.helper.DomainOperationHelper;
import com.zenvoto.gtip.persistence.domain.helper.DomainPropertyHelper;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;
import com.zenvoto.gtip.persistence.validate.Groups;
import com.zenvoto.gtip.persistence.validate.ValidateUtils;
import com.zenvoto.gtip.util.ClassUtils;
import com.zenvoto.gtip.util.Joins;
import com.zenvoto.gtip.util.ModifyUtils;
import com.zenvoto.gtip.util.Using;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.impl.CriteriaImpl;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * 领域基类，为所有领域对象实现 equals、hashCode 与 toString，并提供了统一的 id 与乐观锁 version
 *
 */
@MappedSuperclass
public class BaseDomain<T> implements Serializable, Validatable, Adaptable, Entityable {

    /**
     * Shared logger; only deleteAll writes to it, as a warning.
     */
    private final static Log logger = LogFactory.getLog(BaseDomain.class);

    /**
     * Static, so one factory serves every entity class; each persistence method calls
     * getCurrentSession on it, which needs a session bound to the current context.
     */
    protected static SessionFactory sessionFactory;

    /**
     * Until this runs the field is null, and every save, delete, update and query method fails
     * when it dereferences it.
     */
    public static void setSessionFactory(SessionFactory sessionFactory) {
        BaseDomain.sessionFactory = sessionFactory;
    }

    /**
     * id，数据库自增
     */
    private long id;

    /**
     * 版本号，乐观锁控制
     */
    private int version;

    /**
     * Outcome of the last canAdd, canModify or canDelete call, or of a subclass check such as
     * validateCode; null means nothing is recorded. transient keeps it out of Java serialization.
     */
    protected transient Message message;

    /**
     * An id of 0 marks an object that has not been saved: equals treats it as unequal to every
     * other object, and get returns null for ids of 0 or below.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Hibernate checks and increments this on update for optimistic locking; the JSONField setting
     * leaves it out of JSON output.
     */
    @Version
    @JSONField(serialize = false)
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 获取此实体类型名称
     *
     * @return 此实体类型名称
     */
    @Transient
    public String getTypeName() {
        // The name comes from DomainTypeNameHelper for the class that ClassUtils.findRealClass
        // resolves, not from getClass(), so it matches getType and equals.
        return DomainTypeNameHelper.getTypeName(ClassUtils.findRealClass(this));
    }

    @Transient
    public Class getType() {
        return ClassUtils.findRealClass(this);
    }

    @Override
    public String toString() {
        // Prints only id and version under the fixed label BaseDomain, whatever the subclass.
        return "BaseDomain{" + "id=" + id + ", version=" + version + '}';
    }

    @Transient
    @JSONField(serialize = false)
    public Message getValidateMessage() {
        // Never returns null: when no message is recorded, an empty one from
        // Message.createEmptyMessage is returned, so callers can use the result directly.
        return message == null ? Message.createEmptyMessage() : message;
    }

    public <T extends Adapter> T getAdapter(Class<T> clazz) {
        return AdapterManager.getAdapter(this, clazz);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Both sides are resolved with ClassUtils.findRealClass before comparing, so an object and
        // another whose real class matches are compared by id.
        if (o == null || !ClassUtils.findRealClass(this).equals(ClassUtils.findRealClass(o))) {
            return false;
        }

        BaseDomain that = (BaseDomain) o;
        // Objects are equal only when they share a class and the same non-zero id, so two unsaved
        // objects with id 0 differ unless they are the same reference.
        return id != 0 && id == that.getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example, id 5
        // gives 5, and 4294967297 (2^32+1) gives 0. Every unsaved object hashes to 0.
        return (int) (id ^ (id >>> 32));
    }

    /* 一、操作接口 */

    /**
     * 判断是否可添加此对象
     * <ul>
     * <li>先使用 {@link com.zenvoto.gtip.persistence.domain.helper.DomainOperationHelper} 判断当前对象是否可添加</li>
     * <li>若可以添加再使用 {@link com.zenvoto.gtip.persistence.validate.ValidateUtils} 验证 Bean 属性正确性</li>
     * <li>若都通过验证，最后调用 {@link #validateAdd()} 判断是否可添加</li>
     * </ul>
     * 注意{@link #validateAdd()}只作为扩展点提供，不应该被随意调用
     *
     * @return 是否可以添加此对象
     */
    public boolean canAdd() {
        // 判断是否可添加
        if (!DomainOperationHelper.isAddable(this)) {
            // When DomainOperationHelper refuses, the unaddable message for the real class is
            // stored and neither bean validation nor validateAdd runs.
            message = Message.createUnAddableMessage(ClassUtils.findRealClass(this));
            return false;
        }
        // 验证 bean 正确性
        validateBeanAdd();
        // Drops any message from an earlier call before the hook's result replaces it.
        resetMessage();
        // 额外验证
        this.message = validateAdd();

        // True when the hook returned null or a message that has no error message.
        return this.message == null || this.message.hasErrorMessage() == false;
    }

    /**
     * 验证 Bean 属性正确性
     */
    protected final void validateBeanAdd() {
        // Validates with the Groups.Add constraints and joins every violation text for
        // Asserts.assertTrue, so these errors never reach the message field.
        List<String> strList = ValidateUtils.validateBean(this, Groups.Add.class);
        Asserts.assertTrue(strList.isEmpty(), Joins.join(strList, null));
    }

    /**
     * 重置 message
     */
    private void resetMessage() {
        this.message = null;
    }

    /**
     * 额外验证此对象是否可以被添加
     *
     * @return 按需返回错误消息或者 null(无错误消息)表示正常
     */
    protected Message validateAdd() {
        // Default adds no extra rule; subclasses return a Message to veto adding.
        return null;
    }

    /**
     * 判断此对象是否可以修改为此另一对象
     * <ul>
     * <li>先使用 {@link com.zenvoto.gtip.persistence.domain.helper.DomainOperationHelper} 判断当前对象是否可更新</li>
     * <li>若可以更新，最后调用 {@link #validateModify(T)} 判断是否可修改</li>
     * </ul>
     * 注意{@link #validateModify(T)}只作为扩展点提供，不应该被随意调用
     *
     * @return 是否可以修改为此另一对象
     */
    public boolean canModify(T t) {
        // 判断是否可修改
        if (!DomainOperationHelper.isModifiable(this)) {
            // Follows the same pattern as canAdd but does no bean validation here; update(T) runs
            // validateBeanUpdate on the new object before it calls this.
            message = Message.createUnModifiableMessage(ClassUtils.findRealClass(this));
            return false;
        }
        resetMessage();
        // 额外验证
        message = validateModify(t);

        return message == null || message.hasErrorMessage() == false;
    }

    /**
     * 额外验证此对象是否可以被修改
     *
     * @param newObj 被修改的新对象
     * @return 按需返回错误消息或者 null(无错误消息)表示正常
     */
    protected Message validateModify(T newObj) {
        // Default accepts any change.
        return null;
    }

    /**
     * 判断是否可删除此对象
     * <ul>
     * <li>先使用 {@link com.zenvoto.gtip.persistence.domain.helper.DomainOperationHelper} 判断当前对象是否可删除</li>
     * <li>若可以删除再调用 {@link #validateDelete()} 判断是否可删除</li>
     * </ul>
     * 注意{@link #validateDelete()}只作为扩展点提供，不应该被随意直接调用
     *
     * @return true表示可删除，false表示不可删除，之后可以调用 getValidateMessage 获取错误消息
     */
    public boolean canDelete() {
        // 判断是否可删除
        if (!DomainOperationHelper.isDeletable(this)) {
            // A refusal from DomainOperationHelper stores the undeletable message; canDelete only
            // reports and never deletes.
            message = Message.createUnDeletableMessage(ClassUtils.findRealClass(this));
            return false;
        }
        resetMessage();
        // 额外验证
        message = validateDelete();

        return message == null || message.hasErrorMessage() == false;
    }

    /**
     * 额外验证此对象是否可以被删除
     *
     * @return 按需返回错误消息或者 null(无错误消息)表示正常
     */
    protected Message validateDelete() {
        // Default accepts deletion.
        return null;
    }

    /**
     * 持久化对象
     */
    @Transactional
    public void save() {
        // canAdd is not consulted here; an override can add checks, while the final directSave
        // stays the unchecked path.
        directSave();
    }

    /**
     * 直接保存此对象。直接保存不会验证<code>canAdd()</code>的结果，需注意
     */
    @Transactional
    public final void directSave() {
        // Session.save on the current session; Hibernate assigns the id as configured by
        // @GeneratedValue.
        sessionFactory.getCurrentSession().save(this);
    }

    /**
     * 删除对象
     */
    @Transactional
    public void delete() {
        directDelete();
    }

    /**
     * 直接删除此对象。直接删除不会验证<code>canDelete()</code>的结果，需注意
     */
    @Transactional
    public final void directDelete() {
        // Session.delete on the current session; canDelete is not consulted.
        sessionFactory.getCurrentSession().delete(this);
    }

    /**
     * 更新对象
     */
    @Transactional
    public void update() {
        // Session.update attaches this object; because of @Version, a stale version number fails
        // with Hibernate's stale-state error when the session flushes.
        sessionFactory.getCurrentSession().update(this);
    }

    /**
     * 更新此对象为另一对象
     *
     * @param another 另一对象
     * @return 日志记录信息，null表示没有修改记录
     */
    @Transactional
    public String update(T another) {
        // 校验是否可修改
        validateBeanUpdate(another);
        // The new object's bean constraints are checked first, then canModify on this object; if
        // it returns false, its message goes to Asserts.assertTrue.
        Asserts.assertTrue(this.canModify(another), this.getValidateMessage());
        // 修改
        List<FieldModifyDetail> fieldModifyDetailList = modifyTo(another);
        // 有修改时才更新并记录
        if (fieldModifyDetailList.size() > 0) {
            // 更新信息
            this.update();
            // 更新后修改
            postUpdate();
            // 创建修改记录
            ObjectModifyInformation objectModifyInformation = ModifyUtils.createModifyObject(fieldModifyDetailList, this);
            // 保存
            objectModifyInformation.save();
            // Reached only when modifyTo reported changes. The record's id is read after its
            // save(), giving text such as "修改记录(12)->" followed by the change summary.
            return "修改记录(" + objectModifyInformation.getId() + ")->" + ModifyUtils.getModifyInfor(fieldModifyDetailList);
        }
        // This is also the result for every subclass that keeps the default modifyTo, because it
        // reports no changes, so nothing is updated or recorded.
        return null;
    }

    /**
     * 验证 Bean 属性正确性
     */
    protected final void validateBeanUpdate(T newObj) {
        // Casts newObj to Entityable, so a T that does not implement it throws ClassCastException
        // here; it validates with the Update group.
        List<String> strList = ValidateUtils.validateBean((Entityable) newObj, Groups.Update.class);
        Asserts.assertTrue(strList.isEmpty(), Joins.join(strList, null));
    }

    /**
     * Hook that runs after update() and before the modify record is created; the default does
     * nothing.
     */
    protected void postUpdate() {
    }

    /**
     * 获取修改填充
     *
     * @param newObj 被修改的新对象
     * @return the 修改域信息
     */
    protected List<FieldModifyDetail> modifyTo(T newObj) {
        // The default reports no changed fields, which makes update(T) write nothing and return
        // null.
        return Collections.emptyList();
    }

    /**
     * 持久化或者更新对象
     */
    @Transactional
    public void saveOrUpdate() {
        // Hibernate chooses between insert and update from the object's identifier state.
        sessionFactory.getCurrentSession().saveOrUpdate(this);
    }

    /**
     * 从缓存中移除对象
     */
    @Transactional(readOnly = true)
    public void evict() {
        // Detaches this object from the session, so later changes to it are not flushed.
        sessionFactory.getCurrentSession().evict(this);
    }

    /* 二、查询接口 */

    /**
     * 根据查询条件获取所有对象分页数据
     *
     * @param clazz 要查询的实体类
     * @param page  分页对象
     * @return 分页数据
     */
    @Transactional(readOnly = true)
    public static <T extends Entityable> List<T> list(final Class<T> clazz, final Page page) {
        // Criteria over the whole class with no restriction; the total count is queried only when
        // the page's total is 0 or less.
        DetachedCriteria detachedCriteria = DetachedCriteria.forClass(clazz);
        return listByCriteria(detachedCriteria, page);
    }

    /**
     * 返回所有对象的列表
     *
     * @param clazz 要查询的实体类
     * @return 所有对象的列表
     */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public static <T extends Entityable> List<T> listAll(Class<T> clazz) {
        // HQL built on the fully qualified class name, with no paging or ordering.
        return sessionFactory.getCurrentSession().createQuery("from " + clazz.getName()).list();
    }

    /**
     * 根据 id 加载单个对象
     *
     * @param clazz 实体类
     * @param id    id
     * @return id 对应的对象
     */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public static <T extends Entityable> T get(Class<T> clazz, long id) {
        // Non-positive ids return null without a query, which covers the unsaved id of 0.
        if (id <= 0) {
            return null;
        }
        // Session.get returns null when no row has this id.
        return (T) sessionFactory.getCurrentSession().get(clazz, id);
    }

    /**
     * 保存或者更新所有对象
     *
     * @param baseDomains 要更新的对象集
     */
    @Transactional
    public static <T extends Entityable> void saveOrUpdateAll(Collection<T> baseDomains) {
        // 获取会话
        Session session = sessionFactory.getCurrentSession();
        // 批量更新
        for (T t : baseDomains) {
            // One saveOrUpdate per element in the same session; an empty collection does nothing.
            session.saveOrUpdate(t);
        }
    }

    /**
     * 删除所有对象
     *
     * @param baseDomains 要删除的对象集
     */
    @Transactional
    public static <T extends Entityable> void deleteAll(Collection<T> baseDomains) {
        // 获取会话
        Session session = sessionFactory.getCurrentSession();
        // 批量删除
        for (T t : baseDomains) {
            // A NonUniqueObjectException on one element is logged and the loop continues, so the
            // remaining elements are still deleted; other exceptions propagate.
            try {
                session.delete(t);
            } catch (NonUniqueObjectException e) {
                logger.warn("删除对象:" + DomainTypeNameHelper.getTypeName(t.getClass()) + "->" + t.getId() + " 失败，已存在于上下文中", e);
            }
        }
    }

    /**
     * Property names are spliced into HQL text, so only a lowercase letter followed by letters,
     * digits or underscores is accepted.
     */
    private static final Pattern propertyPattern = Pattern.compile("^[a-z][a-zA-Z0-9_]*$");

    /**
     * 对象的某个属性是否存在值
     *
     * @param entityClass 实体类
     * @param property    属性名称
     * @param value       对象值
     * @return 是否存在该值
     */
    @Transactional
    protected static boolean hasValue(Class<? extends Entityable> entityClass, String property, Object value) {
        // For example, "code" and "user_name" match, while "t.code" or "code or 1=1" are rejected
        // before any query is built.
        if (!propertyPattern.matcher(property).matches()) {
            throw new IllegalArgumentException("property值只能由字母数字和下划线组成");
        }
        // Only the value is bound as a parameter; the entity name comes from the class.
        String hql = "select count(t) from " + entityClass.getName() + " t where t." + property + "=:value";
        Query query = sessionFactory.getCurrentSession().createQuery(hql);
        query.setParameter("value", value);
        // count(t) comes back as a Number; any matching row makes the result true, including this
        // object's own row.
        return ((Number) query.uniqueResult()).longValue() > 0;
    }

    /**
     * 此对象的某个属性是否存在值
     *
     * @param property 属性名称
     * @return 是否存在该值
     */
    protected final boolean hasValue(String property) {
        // Looks the property up on the real class; an unknown name throws
        // IllegalArgumentException.
        PropertyDefinition propertyDefinition = DomainPropertyHelper.getPropertyDefinition(this.getType(), property);
        if (propertyDefinition == null) {
            throw new IllegalArgumentException("未取得属性名为'" + property + "'的属性信息");
        }

        Object o;
        try {
            // Any failure while reading the value becomes null, which then reaches Spring's
            // Assert.notNull and ends in IllegalArgumentException instead of a count query.
            o = propertyDefinition.getValue(this);
        } catch (Exception e) {
            o = null;
        }
        if (o == null) {
            Assert.notNull(o, "对象值为空");
        }
        return hasValue(this.getType(), property, o);
    }

    /**
     * 根据 DetachedCriteria 分页查询
     *
     * @param detachedCriteria DetachedCriteria
     * @param page             分页对象
     * @param forceExact       是否强制查询总数，false表示分页对象的总数大于 0 时沿用原值
     * @param orders           排序
     * @return 分页数据
     */
    @Transactional(readOnly = true)
    public static <T> List<T> listByCriteria(final DetachedCriteria detachedCriteria, final Page page, final boolean forceExact, final Order... orders) {
        // The callback runs against the executable Criteria before list(), and it writes the
        // page's total count as a side effect.
        Using<Criteria> criteriaUsing = new Using<Criteria>() {
            public void use(Criteria criteria) {
                if (page != null) {
                    // Counting runs when forced or when the page has no total yet (0 or less);
                    // otherwise the caller's count is reused, as getByCode does with 1.
                    if (forceExact || page.getTotalCount() <= 0) {
                        // 获取投影
                        CriteriaImpl criteriaImpl = (CriteriaImpl) criteria;
                        // Saves any existing projection, because counting replaces it with
                        // rowCount.
                        Projection projection = criteriaImpl.getProjection();
                        // 设置投影，查询总数
                        page.setTotalCount(((Number) criteriaImpl.setProjection(Projections.rowCount()).uniqueResult()).intValue());
                        // 还原投影
                        criteriaImpl.setProjection(projection);
                        // 返回查询类型还原
                        if (projection == null) {
                            // Hibernate's setProjection also switches the result transformer to
                            // projection mode, so when there was no earlier projection the
                            // root-entity transformer is restored to return entities rather than
                            // rows.
                            criteriaImpl.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
                        }
                    }
                    // 分页查询
                    criteria.setFirstResult(page.getStartIndex()).setMaxResults(page.getPageSize());
                }
                // 添加排序
                if (orders != null) {
                    // Orders are added after paging, in argument order; null or empty varargs
                    // leave the results unordered.
                    for (Order order : orders) {
                        criteria.addOrder(order);
                    }
                }
            }

        };

        // The callback passed here is never null, so the execution branch below runs.
        return listByCriteria(detachedCriteria, criteriaUsing);
    }

    /**
     * 根据 DetachedCriteria 查询，Criteria 以外的查询操作交给 criteriaUsing
     *
     * @param detachedCriteria DetachedCriteria
     * @param usingCriteria    Criteria 使用者
     * @return 符合条件的数据列表
     */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public static <T> List<T> listByCriteria(DetachedCriteria detachedCriteria, Using<Criteria> usingCriteria) {
        // Without a callback, the call goes to the varargs overload, which returns here with a
        // non-null callback, so there is no endless recursion.
        if (usingCriteria == null) {
            return listByCriteria(detachedCriteria);
        } else {
            // Binds the detached criteria to the current session; the results are cast to T
            // unchecked.
            Criteria criteria = detachedCriteria.getExecutableCriteria(sessionFactory.getCurrentSession());
            usingCriteria.use(criteria);
            return criteria.list();
        }
    }

    /**
     * 根据 DetachedCriteria 查询
     *
     * @param criteria DetachedCriteria
     * @param page     分页对象
     * @param orders   排序
     * @return 查询数据
     */
    @Transactional(readOnly = true)
    public static <T> List<T> listByCriteria(final DetachedCriteria criteria, Page page, final Order... orders) {
        // Reuses a positive total count already on the page.
        return listByCriteria(criteria, page, false, orders);
    }

    /**
     * 根据 DetachedCriteria 查询
     *
     * @param criteria DetachedCriteria
     * @param orders   排序
     * @return 符合条件的数据列表
     */
    @Transactional(readOnly = true)
    public static <T> List<T> listByCriteria(final DetachedCriteria criteria, final Order... orders) {
        // The page is null, so there is no counting or paging, only ordering.
        return listByCriteria(criteria, null, false, orders);
    }

    /**
     * 刷新会话里的操作
     */
    @Transactional(readOnly = true)
    public void flush() {
        // Flushes every pending change in the current session, not only this object's changes.
        sessionFactory.getCurrentSession().flush();
    }
}
