/*
 * Imports entity records from .xml and .xls sources and saves each one unless a stored row already
 * has the same values for its identity properties, which are read from the class's @DataIdentify
 * annotation. Both paths create an instance and set bean properties from attribute or cell text.
 * Plain types go through the injected TypeConverter, and BaseDomain-typed properties are resolved
 * by querying the referenced row from a bracketed value string. The raw name-to-text map is then
 * handed to DataFillable.postFill before identities are checked and the record is saved. Two
 * static LRU caches, shared by all instances, keep identity names and property types between
 * imports.
 */
package com.zenvoto.gtip.module.system.service;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.component.support.service.BaseService;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.DataFillable;
import com.zenvoto.gtip.persistence.domain.DataIdentify;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.lang.ArrayUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.springframework.beans.TypeConverter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * <p>功能说明:提供系统数据相关操作</p>
 */
@Component
public class DataService extends BaseService {

    /**
     * Used only by the two raw SQL methods, which work on the session bound to the current
     * context.
     */
    private SessionFactory sessionFactory;
    private TypeConverter typeConverter;
    /**
     * Shared page with page size 1, passed to BaseDomain.listByCriteria by the two lookups that
     * only need the first matching row.
     */
    private static final Page uniqueQueryPage = new Page();

    static {
        uniqueQueryPage.setTotalCount(1);
        uniqueQueryPage.setPageSize(1);
    }

    @Resource
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Resource(name = "typeConverter")
    public void setTypeConverter(TypeConverter typeConverter) {
        this.typeConverter = typeConverter;
    }

    /**
     * Links one writable entity property to the sheet column holding its text and to the
     * property's declared type.
     */
    private static class XlsPropertyMap {
        private final String property;
        private final int column;
        private final Class<?> type;

        private XlsPropertyMap(String property, int column, Class<?> type) {
            this.property = property;
            this.column = column;
            this.type = type;
        }
    }

    /**
     * 导入数据,自动判断数据文件类型并调用响应的导入方法
     */
    public void importData(List<File> fileList) throws Exception {
        // Only the lower-cased extension picks the importer, so other files are skipped without
        // error; an exception stops the loop and later files are not read.
        for (File f : fileList) {
            String fileLowerName = f.getName().toLowerCase();
            if (fileLowerName.endsWith(".xml")) {
                importXmlData(f);
            } else if (fileLowerName.endsWith(".xls")) {
                importXlsData(f);
            }
        }
    }

    /**
     * 导入xls数据
     */
    public void importXlsData(File f) throws Exception {
        // The finally block closes the workbook even when the import throws part way through.
        Workbook workbook = Workbook.getWorkbook(f);
        try {
            importXlsData(workbook);
        } finally {
            workbook.close();
        }
    }

    /**
     * 导入xls数据
     */
    public void importXlsData(InputStream inputStream) throws Exception {
        Workbook workbook = Workbook.getWorkbook(inputStream);
        try {
            importXlsData(workbook);
        } finally {
            workbook.close();
        }
    }

    /**
     * xls文档导入数据统一方法
     */
    private void importXlsData(Workbook workbook) throws Exception {
        //获取默认工作表
        Sheet sheet = workbook.getSheet(0);
        //获取数据对象类型
        String className = sheet.getCell(0, 0).getContents();
        // Sheet 0 layout: cell (0,0) holds the fully qualified entity class, row 1 holds one
        // property name per column, and data rows start at row 2.
        Class<?> clazz = Class.forName(className);
        Preconditions.checkArgument(BaseDomain.class.isAssignableFrom(clazz),
                "数据类:%s不是有效的实体类", className);
        String[] identifyNames = getDomainDataIdentifies(clazz);
        //获取列与属性的映射
        HashBiMap<String, Integer> columnPropertyMap = HashBiMap.create();
        // Header name maps to column index; if two columns share a header, the later column
        // replaces the earlier one.
        for (int i = 0; i < sheet.getColumns(); i++) {
            String property = sheet.getCell(i, 1).getContents();
            columnPropertyMap.put(property, i);
        }
        //判断是否包含必要的惟一性标识
        boolean valid = true;
        String missedIdentifyName = null;
        // The loop stops at the first absent identity header, so the error reports only that one.
        for (String identifyName : identifyNames) {
            if (!columnPropertyMap.containsKey(identifyName)) {
                valid = false;
                missedIdentifyName = identifyName;
                break;
            }
        }
        Preconditions.checkState(valid,
                "数据类:%s缺失惟一性标识:%s", className, missedIdentifyName);

        List<XlsPropertyMap> xlsPropertyMapList = Lists.newArrayList();
        //初始化将要填充的属性信息
        PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(clazz);
        for (PropertyDescriptor descriptor : propertyDescriptors) {
            // Properties without both a getter and a setter are never filled; header names
            // matching no such property still reach postFill through the raw row map.
            if (descriptor.getReadMethod() == null || descriptor.getWriteMethod() == null) {
                continue;
            }
            if (columnPropertyMap.containsKey(descriptor.getName())) {
                xlsPropertyMapList.add(
                        new XlsPropertyMap(descriptor.getName(),
                                columnPropertyMap.get(descriptor.getName()),
                                descriptor.getPropertyType()));
            }
        }

        //初始化并保存数据对象
        for (int i = 2; i < sheet.getRows(); i++) {
            // Rows are saved in sheet order and existing matches are left unchanged, so rerunning
            // a sheet adds nothing new, and a row can reference a row saved earlier in the same
            // sheet.
            BaseDomain baseDomain = createInstance(clazz, columnPropertyMap, xlsPropertyMapList, sheet, i);
            checkIdentifyValue(baseDomain, identifyNames);
            if (!hasDomainObj(baseDomain, identifyNames)) {
                baseDomain.directSave();
            }
        }
    }

    /**
     * 根据指定的类和索引值获取对象的引用,该方法会根据给定的值到数据库中查找引用.
     * 如果存在,则返回查询结果.如果不存在则会抛出异常.
     *
     * @param type  类型
     * @param value 索引值
     * @return 该方法将返回给定的实体类中索引值对应的实例化对象
     * @throws Exception 当指定的实体类型或标识有误或者标识中存在多层结构,但是传入的值不符合约定的格式或者指定的标识和实体类不存在是,都会抛出异常
     */
    private BaseDomain getReferenceByValue(Class<?> type, String value) throws Exception {
        //获取数据类的惟一性标识
        String[] identifies = getDomainDataIdentifies(type);
        // The order of identities in the annotation fixes the order of parts in the value string,
        // since values[i] is paired with identifies[i] below.
        Map<String, Class<?>> propertyMap = getPropertyMap(type, identifies);
        //根据各项的标识集合和各项标识的类型初始化值匹配的正则表达式
        String valueValidateRegex = generateValueStyleRegex(identifies, propertyMap);
        //对传入的值进行正则验证
        if (!value.matches(valueValidateRegex)) {
            throw new RuntimeException("数据类:" + type.getName() + "的值:" + value + "与格式:" + valueValidateRegex + "不相符");
        }
        //根据格式分解给定的值
        String[] values = splitValue(value);
        //查询并返回引用值
        DetachedCriteria criteria = DetachedCriteria.forClass(type);
        // Example: identities {parent, code} where parent is an entity identified by {code} give
        // the regex \[[^,\[\]]*\],[^,\[\]]*; value "[P1],C2" splits to ["P1","C2"], parent is
        // resolved recursively from "P1", and code must equal "C2".
        for (int i = 0; i < identifies.length; i++) {
            String identify = identifies[i];
            Class<?> valueClazz = propertyMap.get(identify);
            if (BaseDomain.class.isAssignableFrom(valueClazz)) {
                Object referenceValue = getReferenceByValue(valueClazz, values[i]);
                criteria.add(Restrictions.eq(identify, referenceValue));
            } else {
                // A blank part becomes an IS NULL restriction; any other part is converted to the
                // property type before comparison.
                if (StringUtils.hasText(values[i])) {
                    criteria.add(Restrictions.eq(identify, typeConverter.convertIfNecessary(values[i], valueClazz)));
                } else {
                    criteria.add(Restrictions.isNull(identify));
                }
            }
        }
        // With the one-row page, a lookup that matches several rows returns just the first one
        // listed; no match is an error.
        List<? extends BaseDomain> list = BaseDomain.listByCriteria(criteria, uniqueQueryPage);
        if (list.isEmpty()) {
            throw new RuntimeException("引用类:" + type.getName() + " 所引用的值:" + value + "在数据库中不存在相应的记录");
        }
        return list.get(0);
    }

    /**
     * 根据属性中的引用格式,将字符串分割为数组.
     * 如[a],[b]为包含a对象和b对象的数组.
     */
    private String[] splitValue(String value) {
        // Splits only the top level: "[[X],Y],Z" yields ["[X],Y","Z"], and the inner "[X],Y" is
        // split again when its entity is resolved.
        List<String> strList = new ArrayList<>();
        int i;
        while ((i = value.indexOf(",")) >= 0) {
            if (value.startsWith("[")) {
                //拥有引用属性的情况
                int j = 0;
                int index = 0;
                // j tracks bracket depth; index becomes the position of the bracket that closes
                // the leading group, e.g. 3 for "[P1],C2".
                for (int k = 0; k < value.length(); k++) {
                    char c = value.charAt(k);
                    if (c == '[') {
                        j++;
                    } else if (c == ']') {
                        j--;
                    }
                    if (j == 0) {
                        index = k;
                        break;
                    }
                }
                //引用属性为最后一项时交由循环后处理
                if (index == value.length() - 1) {
                    // A bracketed group that runs to the end of the string is left for the code
                    // after the loop, which strips its outer brackets.
                    break;
                }
                strList.add(value.substring(1, index));
                // Skipping index + 2 drops both the closing bracket and the comma that follows it.
                value = value.substring(index + 2);
            } else {
                strList.add(value.substring(0, i));
                value = value.substring(i + 1);
            }
        }
        if (value.startsWith("[")) {
            value = value.substring(1, value.length() - 1);
        }
        strList.add(value);
        return strList.toArray(new String[strList.size()]);
    }

    /**
     * 根据各项的标识集合和各项标识的类型初始化值匹配的正则表达式
     */
    private String generateValueStyleRegex(String[] identifies, Map<String, Class<?>> propertyMap) {
        // A plain identity matches any run, possibly empty, without commas or brackets; an entity
        // identity matches its own identity pattern inside literal brackets, built by recursion.
        StringBuilder builder = new StringBuilder();
        for (String identify : identifies) {
            Class<?> valueType = propertyMap.get(identify);
            if (BaseDomain.class.isAssignableFrom(valueType)) {
                //拥有嵌套属性的情况,迭代处理
                String[] valueIdentifies = getDomainDataIdentifies(valueType);
                Map<String, Class<?>> valuePropertyMap = getPropertyMap(valueType, valueIdentifies);
                builder.append("\\[").append(generateValueStyleRegex(valueIdentifies, valuePropertyMap)).append("\\]");
            } else {
                builder.append("[^,\\[\\]]*");
            }
            builder.append(",");
        }
        // Removes the comma added after the last identity; this needs at least one identity, since
        // an empty builder has no character to delete.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Up to 20 property-type maps kept by recency, keyed by class and identity list; the
     * synchronized wrapper serialises each single get or put.
     */
    private static final Map propertyTypeMap = Collections.synchronizedMap(new LRUMap(20));

    /**
     * 根据属性名集合获取类的属性map
     */
    private Map<String, Class<?>> getPropertyMap(Class<?> type, String[] properties) {
        // Example key: the class's toString followed by "[code, name]".
        String key = type.toString() + Arrays.toString(properties);
        Map<String, Class<?>> propertyMap = (Map<String, Class<?>>) propertyTypeMap.get(key);
        // Two threads that miss at the same time both build the map; the second put overwrites the
        // first with equal contents.
        if (propertyMap == null) {
            propertyMap = new HashMap<>();
            for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(type)) {
                if (ArrayUtils.contains(properties, descriptor.getName())) {
                    propertyMap.put(descriptor.getName(), descriptor.getPropertyType());
                }
            }
            propertyTypeMap.put(key, propertyMap);
        }
        return propertyMap;
    }

    /**
     * Up to 10 identity arrays, keyed by entity class and kept by recency.
     */
    private static final Map dataIdentifyMap = Collections.synchronizedMap(new LRUMap(10));

    /**
     * 获取数据类的惟一性标识
     *
     * @param type 要获取标识的数据类
     */
    private String[] getDomainDataIdentifies(Class<?> type) {
        String[] identifies = (String[]) dataIdentifyMap.get(type);
        if (identifies == null) {
            // Spring's findAnnotation also looks at superclasses, interfaces and meta-annotations,
            // so a subclass inherits its parent's identities.
            DataIdentify dataIdentify = AnnotationUtils.findAnnotation(type, DataIdentify.class);
            if (dataIdentify == null) {
                throw new RuntimeException("数据类:" + type.getName() + "没有惟一性标识");
            }
            identifies = dataIdentify.identifies();
            dataIdentifyMap.put(type, identifies);
        }
        return identifies;
    }

    /**
     * 创建不解析外部实体的xml读取器
     */
    private SAXReader createSafeReader() throws Exception {
        // Turns off external general and parameter entities and external DTD loading; setFeature
        // throws if the parser does not recognise a feature.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    /**
     * 导入xml数据
     */
    public void importXmlData(File f) throws Exception {
        Document document = createSafeReader().read(f);
        importXmlData(document);
    }

    /**
     * 导入xml数据
     */
    public void importXmlData(InputStream inputStream) throws Exception {
        Document document = createSafeReader().read(inputStream);
        importXmlData(document);
    }

    /**
     * 遍历xml数据树各个节点,导入数据
     */
    private void importXmlData(Document document) throws Exception {
        // Expected layout is an <entity> root with <category class="..."> children, each holding
        // <domain> elements whose attributes carry property values; categories are imported in
        // document order, so referenced rows must come from earlier categories or already be
        // stored.
        List<Element> categoryList = document.selectNodes("/entity/category");
        for (Element element : categoryList) {
            String className = element.attributeValue("class");
            Class<?> clazz = Class.forName(className);
            importXmlData(clazz, element.selectNodes("./domain"));
        }
    }

    /**
     * 根据元素列表导入数据
     *
     * @param clazz             要初始化的数据对象
     * @param domainElementList 数据对象元素列表
     */
    private void importXmlData(Class<?> clazz, List<Element> domainElementList) throws Exception {
        // Returning here before the entity check means an empty category is accepted whatever its
        // class.
        if (domainElementList.isEmpty()) {
            return;
        }
        Preconditions.checkArgument(BaseDomain.class.isAssignableFrom(clazz),
                "数据类:%s不是有效的实体类", clazz.getName());
        //获取数据类的惟一性标识
        String[] identifyNames = getDomainDataIdentifies(clazz);
        //获取数据对象的所有属性,以便匹配
        List<XmlPropertyMap> xmlPropertyMapList = getXmlPropertyMap(clazz);
        //遍历元素列表初始化数据对象并保存
        for (Element element : domainElementList) {
            // Same flow as the sheet path: build, verify non-empty identities, then save only if
            // no stored row matches.
            BaseDomain baseDomain = createInstance(clazz, xmlPropertyMapList, element);
            checkIdentifyValue(baseDomain, identifyNames);
            if (!hasDomainObj(baseDomain, identifyNames)) {
                baseDomain.directSave();
            }
        }
    }

    /**
     * 获取数据类所有属性的类型与名称
     */
    private List<XmlPropertyMap> getXmlPropertyMap(Class<?> clazz) {
        // Unlike the sheet path, every property is listed, including read-only ones; only those
        // with a non-blank matching attribute are ever set.
        List<XmlPropertyMap> xmlPropertyMapList = new ArrayList<>();
        //获取数据对象的所有属性,以便匹配
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(clazz)) {
            xmlPropertyMapList.add(new XmlPropertyMap(descriptor.getPropertyType(), descriptor.getName()));
        }
        return xmlPropertyMapList;
    }

    /**
     * Attributes are looked up by name, so only the property name and its type are needed, with no
     * position.
     */
    private static class XmlPropertyMap {
        private final Class<?> type;
        private final String property;

        private XmlPropertyMap(Class<?> type, String property) {
            this.type = type;
            this.property = property;
        }
    }

    /**
     * 设置基本对象的值
     */
    private void setBaseDomainValue(BaseDomain baseDomain, String value, String name, Class<?> type) throws Exception {
        // A conversion failure from the TypeConverter, or a reference that cannot be found,
        // propagates and stops the whole import.
        if (!BaseDomain.class.isAssignableFrom(type)) {
            //属性值不是二级引用,直接赋值
            PropertyUtils.setProperty(baseDomain, name, typeConverter.convertIfNecessary(value, type));
        } else {
            //属性值为BaseDomain的继承类,将其作为引用处理
            BaseDomain reference = getReferenceByValue(type, value);
            PropertyUtils.setProperty(baseDomain, name, reference);
        }
    }

    /**
     * 创建一个BaseDomain的实例
     */
    private BaseDomain createInstance(Class<?> clazz, HashBiMap<String, Integer> propertyColumnMap,
                                      List<XlsPropertyMap> xlsPropertyMaps, Sheet sheet, int row) throws Exception {
        // The entity class must have an accessible no-argument constructor.
        BaseDomain baseDomain = (BaseDomain) clazz.newInstance();
        //创建当前字段信息map,以供DataFillable的实例类使用
        Map<String, String> currentMap = Maps.newHashMap();
        // Inverse view turning column index into header name, used to key the raw row map.
        BiMap<Integer, String> columnPropertyMap = propertyColumnMap.inverse();
        Cell[] cells = sheet.getRow(row);
        for (int i = 0; i < cells.length; i++) {
            currentMap.put(columnPropertyMap.get(i), cells[i].getContents());
        }
        for (XlsPropertyMap propertyMap : xlsPropertyMaps) {
            // Blank cells are skipped, so those properties keep whatever value the new instance
            // starts with.
            String value = sheet.getCell(propertyMap.column, row).getContents();
            if (StringUtils.hasText(value)) {
                setBaseDomainValue(baseDomain, value, propertyMap.property, propertyMap.type);
            }
        }
        // postFill runs after properties are set and before the identity check, so it can derive
        // identity values from raw row text.
        applyPostDataFill(baseDomain, currentMap);
        return baseDomain;
    }

    /**
     * 如果数据对象类型实现了DataFillable接口,则调用其完成数据填充方法
     */
    private void applyPostDataFill(BaseDomain baseDomain, Map<String, String> dataMap) {
        // The map holds every header or attribute name with its raw text, including names that
        // match no property.
        if (baseDomain instanceof DataFillable) {
            ((DataFillable) baseDomain).postFill(dataMap);
        }
    }

    /**
     * 创建一个BaseDomain的实例
     */
    private BaseDomain createInstance(Class<?> clazz, List<XmlPropertyMap> xmlPropertyMaps,
                                      Element element) throws Exception {
        BaseDomain baseDomain = (BaseDomain) clazz.newInstance();
        //创建当前字段信息map,以供DataFillable的实例类使用
        Map<String, String> dataMap = Maps.newHashMap();
        List<Attribute> attributeList = element.attributes();
        for (Attribute attribute : attributeList) {
            dataMap.put(attribute.getName(), attribute.getValue());
        }
        //填充属性值
        for (XmlPropertyMap xmlPropertyMap : xmlPropertyMaps) {
            // A missing attribute yields null and is skipped like blank text.
            String value = element.attributeValue(xmlPropertyMap.property);
            if (StringUtils.hasText(value)) {
                setBaseDomainValue(baseDomain, value, xmlPropertyMap.property, xmlPropertyMap.type);
            }
        }
        applyPostDataFill(baseDomain, dataMap);
        return baseDomain;
    }

    /**
     * 检查标识的值是否填充
     */
    private void checkIdentifyValue(BaseDomain baseDomain, String[] identifyNames) throws Exception {
        // Entity-typed identities are not checked; a plain one fails when it is null or its string
        // form is blank, so Integer 0 ("0") passes but "  " does not.
        Class<?> clazz = baseDomain.getClass();
        //获取标识属性的类型,BaseDomain类型的标识不做检查
        Map<String, Class<?>> propertyMap = getPropertyMap(clazz, identifyNames);

        for (String identifyName : identifyNames) {
            if (!BaseDomain.class.isAssignableFrom(propertyMap.get(identifyName))) {
                Object v = PropertyUtils.getProperty(baseDomain, identifyName);
                if (null == v || !StringUtils.hasText(String.valueOf(v))) {
                    throw new RuntimeException("标识项:" + identifyName + "不能为空,相应数据项为:" + baseDomain.toString());
                }
            }
        }
    }

    /**
     * 判断是否存在具有相同惟一性标识的对象
     */
    private boolean hasDomainObj(BaseDomain domainObj, String[] identifyNames) throws Exception {
        Class<?> clazz = domainObj.getClass();
        DetachedCriteria criteria = DetachedCriteria.forClass(clazz);
        for (String identifyName : identifyNames) {
            Object value = PropertyUtils.getProperty(domainObj, identifyName);
            // Null identities use IS NULL, because SQL equality never matches a NULL column.
            if (value == null) {
                criteria.add(Restrictions.isNull(identifyName));
            } else {
                criteria.add(Restrictions.eq(identifyName, value));
            }
        }
        // True when at least one stored row has all the same identity values.
        List<? extends BaseDomain> list = BaseDomain.listByCriteria(criteria, uniqueQueryPage);
        return !list.isEmpty();
    }

    /**
     * 执行sql语句,更新数据
     *
     * @param sql sql语句
     * @return 更新影响的记录条数
     */
    public long executeSQLUpdate(String sql) {
        // Runs the given native SQL on the current session and returns the affected row count as a
        // long.
        return sessionFactory.getCurrentSession().createSQLQuery(sql).executeUpdate();
    }

    /**
     * 执行sql查询
     *
     * @param sql 要执行的sql
     * @return 返回执行sql返回的前100条结果集
     */
    public List<Map<String, Object>> executeSQLQuery(String sql) {
        // Each row becomes a map keyed by column alias; at most 100 rows are returned, starting
        // from the first.
        return sessionFactory.getCurrentSession().createSQLQuery(sql)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).setFirstResult(0).setMaxResults(100).list();
    }
}
