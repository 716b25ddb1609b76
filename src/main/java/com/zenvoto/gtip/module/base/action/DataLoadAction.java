/*
 * Returns up to 100 entities of a requested type as an Ajax response, filtered by request values
 * and optionally sorted. loadAjax first checks that clazz is set and is either a generated domain
 * type or a dictionary type, then fixes paging and calls loadDomain. loadDomain uses analyzeParam
 * and convert to turn the string map p into typed equality restrictions, adds an optional
 * ordering, and runs a cacheable criteria query. The field set f is then reduced to real
 * properties of clazz and extended with "id", and only those fields are serialized. clazz, p, f,
 * order and by must be set through the setters before loadAjax runs.
 */
package com.zenvoto.gtip.module.base.action;

import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.domain.Dictionary;
import com.zenvoto.gtip.module.base.helper.DomainGeneratedHelper;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.util.BeanUtils;
import com.zenvoto.gtip.util.Using;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.TypeConverter;
import org.springframework.util.StringUtils;

@Action
public class DataLoadAction extends BaseAction {

    /**
     * Injected from the bean named "typeConverter"; convert uses it to turn raw string filter
     * values into each property's type.
     */
    private TypeConverter typeConverter;
    private static final Log logger = LogFactory.getLog(DataLoadAction.class);

    /**
     * Maps property names to raw filter strings. analyzeParam drops entries whose value is blank,
     * whose key is not a property of clazz, or whose value cannot be converted.
     */
    private Map<String, String> p = new HashMap<String, String>();
    /**
     * Property names to include in the response. loadAjax prunes this set in place and adds "id"
     * when it is missing.
     */
    private Set<String>         f = new HashSet<String>();

    private String order;
    /**
     * True sorts ascending and false sorts descending. It only has an effect when order names a
     * property that BeanUtils resolves.
     */
    private boolean               by = true;
    private Class<? extends Entityable> clazz;

    @Resource(name = "typeConverter")
    public void setTypeConverter(TypeConverter typeConverter) {
        this.typeConverter = typeConverter;
    }

    public Set<String> getF() {
        return f;
    }

    public void setF(Set<String> f) {
        this.f = f;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setBy(boolean by) {
        this.by = by;
    }

    public void setClazz(Class<? extends Entityable> clazz) {
        this.clazz = clazz;
    }

    public Map<String, String> getP() {
        return p;
    }

    public void setP(Map<String, String> p) {
        this.p = p;
    }

    /**
     * Fixes the page size at 100, so one call returns at most 100 rows through setMaxResults in
     * loadDomain. The total count is set to 1 here rather than taken from a count query.
     */
    @Override
    public void createPage() {
        super.createPage();
        page.setTotalCount(1);
        page.setPageSize(100);
    }

    public String loadAjax() {
        Asserts.assertTrue(clazz != null, getText("dataLoad.clazz.must"));
        // Only generated domain types and registered dictionary types may be queried. Any other
        // entity class fails here before a query is built.
        Asserts.assertTrue(DomainGeneratedHelper.isGenerated(clazz) || Dictionary.containType(clazz), getText("domaingenerate.class.notgenerated"));
        createPage();
        List<Entityable> entityableList = loadDomain(clazz, p, order, by, page);
        // An explicit Iterator is used so that ite.remove can drop entries during the loop.
        // Calling f.remove inside a for-each loop over a HashSet would throw
        // ConcurrentModificationException.
        Iterator<String> ite = f.iterator();
        while (ite.hasNext()) {
            String property = ite.next();
            if (!StringUtils.hasText(property)) {
                ite.remove();
                continue;
            }
            // The last flag is false here, while analyzeParam and loadDomain pass true, so the
            // rules for accepted field names and filter or order names may differ.
            Class<?> type = BeanUtils.getSimplePropertyType(clazz, property, true, false);
            if (type == null) {
                ite.remove();
            }
        }
        // Each serialized row carries its identifier. Example: f = {"", "code", "x"}, where x is
        // not a property, becomes {"code", "id"}.
        if (!f.contains("id")) {
            f.add("id");
        }
        AjaxSupport.sendSuccessText(null, entityableList, f.toArray(new String[f.size()]));
        // Returns NONE because the response body has already been written by sendSuccessText.
        return NONE;
    }


    /**
     * 加载相应的表，
     *
     * @param p             请求参数
     * @param order         排序字段
     * @param by            排序方式
     * @param page          分页信息
     * @param clazz         类型
     *
     * @return 相应的域对象
     */
    private List<Entityable> loadDomain(Class<? extends Entityable> clazz, Map<String, String> p, String order, boolean by, final Page page) {
        Map<String, Object> paramData = this.analyzeParam(clazz, p);
        logger.debug("valid param->"+paramData);
        // A blank order, or one that is not a resolvable property, is ignored without error, and
        // the rows come back unsorted.
        boolean validOrder = StringUtils.hasText(order) && BeanUtils.getSimplePropertyType(clazz, order, true, true) != null;
        DetachedCriteria detachedCriteria = DetachedCriteria.forClass(clazz);
        for (Map.Entry<String, Object> e : paramData.entrySet()) {
            // Restrictions added one after another are combined with AND. Example: p =
            // {"code":"A1", "status":""} yields only code = 'A1', because analyzeParam drops the
            // blank status.
            detachedCriteria.add(Restrictions.eq(e.getKey(), e.getValue()));
        }
        if(validOrder){
            detachedCriteria.addOrder(by ? Order.asc(order) : Order.desc(order));
        }
        return BaseDomain.listByCriteria(detachedCriteria, new Using<Criteria>() {
            @Override
            public void use(Criteria criteria) {
                // Paging is set in the callback because setFirstResult and setMaxResults exist on
                // the executable Criteria, not on DetachedCriteria.
                criteria.setFirstResult(page.getStartIndex()).setMaxResults(page.getPageSize());
                // Marks the query as cacheable so Hibernate's query cache can serve repeated
                // identical filters.
                criteria.setCacheable(true);
            }
        });
    }

    /**
     * 分析请求参数
     *
     * @param p         请求参数
     * @param clazz     类型
     */
    private Map<String, Object> analyzeParam(Class<? extends Entityable> clazz, Map<String, String> p) {
        // Keeps only entries that pass three checks in order: a non-blank value, a known property
        // of clazz, and a successful conversion. The result is keyed by property name and holds
        // typed values.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            if (!StringUtils.hasText(value)) {
                continue;
            }
            Class<?> type = BeanUtils.getSimplePropertyType(clazz, key, true, true);
            if (type == null) {
                continue;
            }
            Object v= convert(value, type);
            if(v == null){
                continue;
            }
            paramMap.put(key, v);
        }
        return paramMap;
    }

    /**
     * Any conversion exception becomes null, so analyzeParam skips that filter instead of failing
     * the request. Example: "abc" for an Integer property is dropped.
     */
    private Object convert(Object value, Class<?> type) {
        try {
            return typeConverter.convertIfNecessary(value, type);
        } catch (Exception ignore) {
            return null;
        }
    }
}
