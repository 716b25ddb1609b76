/*
 * A startup step that reads dictionary entries from the XML resources listed under
 * config.dictionary and puts every stored dictionary into the DictionaryDataHelper cache. It then
 * saves only those XML entries whose class and code are not already cached, and adds them to the
 * cache. Stored entries win: an XML entry with an existing code never overwrites one. Any failure
 * is logged and rethrown as a RuntimeException.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.base.domain.Dictionary;
import com.zenvoto.gtip.module.base.helper.DictionaryDataHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.Dispatcher;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.StringUtils;

/**
 * 装载数据字典到内存和数据库。根据xml文件获取字典项，与数据库中的字典整合，以数据库为主，
 * 数据库中不存在的字典项将被保存
 */
public class DictionaryDataIniter extends StrutsIniterSupport {

    private static final Log logger = LogFactory.getLog(DictionaryDataIniter.class);
    private ConfigLoader configLoader;

    public void setConfigLoader(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    @Override
    public int getOrder() {
        // Order value 500, the same as ResourcePropertyIniter and ResourceTypeIniter.
        return 500;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        try {
            loadDictionary();
        } catch (Exception e) {
            logger.error("加载domain数据错误!", e);
            throw new RuntimeException(e);
        }
    }

    private void loadDictionary() throws Exception {
        // If the key is missing, nothing is read, cached or saved.
        String domainConfig = configLoader.getValue("config.dictionary");
        if (domainConfig == null) {
            return;
        }
        // Each whitespace or comma character is a separator, so "a.xml, b.xml" leaves an empty
        // piece between the names. The hasText check drops it.
        String[] domainXmls = domainConfig.split("[\\s,]");
        // A set merges entries from all files. Whether two entries collapse depends on
        // Dictionary's equals and hashCode.
        Set<Dictionary> set = new HashSet<Dictionary>();
        for (String domainXml : domainXmls) {
            if (StringUtils.hasText(domainXml)) {
                set.addAll(loadDictionaryFormXml(domainXml));
            }
        }
        @SuppressWarnings("unchecked")
        List<Dictionary> dictionaryList = Dictionary.listAll(Dictionary.class);
        // 将数据库中的dictionary对象放入数据字典内存
        DictionaryDataHelper.putDictionary(dictionaryList);
        Iterator<Dictionary> iterator = set.iterator();
        while (iterator.hasNext()) {
            Dictionary dictionary = iterator.next();
            // 通过内存查询字典,如果不存在则不删除，进行保存
            Dictionary temp = DictionaryDataHelper.getByCode(dictionary.getClass(), dictionary.getCode());
            if (temp != null) {
                // Removing through the iterator is allowed while iterating. Only entries not
                // already stored are left.
                iterator.remove();
            }
        }
        for (Dictionary dictionary : set) {
            dictionary.directSave();
        }
        // 将新的dictionary 单体放进内存
        DictionaryDataHelper.putDictionary(set);
    }

    private Collection<Dictionary> loadDictionaryFormXml(String domainXml) throws Exception {
        // The resource is resolved with the thread context class loader, so each name is a
        // classpath path without a leading slash.
        Document document = new SAXReader().read(Thread.currentThread().getContextClassLoader().getResource(domainXml));
        List<Element> categoryList = document.selectNodes("/entity/category");
        Set<Dictionary> set = new HashSet<Dictionary>();
        for (Element category : categoryList) {
            List<Element> domainList = category.selectNodes("./domain");
            for (Element domain : domainList) {
                String code = domain.attributeValue("code");
                String value = domain.attributeValue("value");
                // Domains without a code or value are skipped. The category's class attribute must
                // name a loadable Dictionary subclass, or the whole load fails.
                if (StringUtils.hasText(code) && StringUtils.hasText(value)) {
                    @SuppressWarnings("unchecked")
                    Dictionary dictionary = Dictionary.createDictionary((Class<? extends Dictionary>) Class.forName(category.attributeValue("class")),
                            code, value);
                    set.add(dictionary);
                }
            }
        }
        return set;
    }
}
