/*
 * A Spring order comparator singleton that first looks up an object's runtime class name in
 * beanOrder.properties. When that file has a value, it is used as the order. Otherwise it falls
 * back to Ordered, @Order and @Priority handling from AnnotationAwareOrderComparator. The file is
 * read once, when the class initialises.
 */
package com.zenvoto.gtip.component.comparator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StringUtils;

public class OrderComparator extends AnnotationAwareOrderComparator {
    private Properties orderConfigProperties = new Properties();
    public static final String BEAN_ORDER_CONFIG_FILE = "beanOrder.properties";
    /**
     * Built during class initialisation, so edits to the properties file after that are not seen.
     */
    private static final OrderComparator ORDER_COMPARATOR = new OrderComparator();


    public static OrderComparator getInstance() {
        return ORDER_COMPARATOR;
    }

    private OrderComparator() {
        loadOrderConfigProperties(BEAN_ORDER_CONFIG_FILE);
    }

    private void loadOrderConfigProperties(String orderConfigProperties) {
        InputStream is = null;
        try {
            is = new ClassPathResource(orderConfigProperties).getInputStream();
            this.orderConfigProperties.load(is);
        } catch (IOException e) {
            // A missing file leaves the properties empty, so every object falls back to the
            // annotation-based order.
            return;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    protected int getOrder(Object obj) {
        // Uses the exact runtime class name, so a subclass or proxy needs its own key in the file.
        String className = obj.getClass().getName();
        String order = orderConfigProperties.getProperty(className);
        if (StringUtils.hasText(order)) {
            // An entry such as "com.example.Foo=5" gives order 5; a value that is not an integer
            // throws NumberFormatException.
            return Integer.parseInt(order);
        }
        return super.getOrder(obj);
    }
}
