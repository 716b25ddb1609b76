/*
 * Builds ordering entries from components and writes them as text. writeOrderInfor finds every
 * MainOrderable subclass, instantiates and sorts them, and lets each one contribute entries. It
 * then emits one name=order line per entry. getSingletonListOrderInfor wraps a single Ordered
 * object as a one-entry list.
 */
package com.zenvoto.gtip.component.order;

import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.classfinder.ClassFinderAware;
import com.zenvoto.gtip.component.comparator.OrderComparator;
import com.zenvoto.gtip.util.ClassUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.core.Ordered;

/**
 * 顺序加载辅助功能
 */
public class OrderInforHelper {
    /**
     * 生成只含一个元素的排序信息列表
     * @param ordered 要处理的排序对象
     * @return 排序信息列表
     */
    public static List<OrderInfor> getSingletonListOrderInfor(Ordered ordered){
        // Uses the runtime class, so a subclass reports its own name rather than the declaring
        // type.
        return Collections.singletonList(new OrderInfor(ordered.getClass(),ordered.getOrder()));
    }

    /**
     * 把所有主排序实现类的排序信息写入资源
     * @param gtipClassFinder 类查找器
     * @param writer          写入资源的工具
     * @throws IOException
     */
    public static void writeOrderInfor(GtipClassFinder gtipClassFinder, OutputStreamWriter writer) throws IOException {
        List<Class<? extends MainOrderable>> classList = gtipClassFinder.findSubClass(MainOrderable.class);

        List<MainOrderable> objectList = ClassUtils.initializeClass(classList);
        Collections.sort(objectList, OrderComparator.getInstance());

        List<OrderInfor> orderInforList = new ArrayList<OrderInfor>();
        for (MainOrderable springOrderable : objectList) {
            // The class finder is injected after sorting but before orderInfor() is called, so
            // implementations can use it to build their entries.
            if (springOrderable instanceof ClassFinderAware) {
                ((ClassFinderAware) springOrderable).setGtipClassFinder(gtipClassFinder);
            }
            orderInforList.addAll(springOrderable.orderInfor());
        }

        for (OrderInfor orderInfor : orderInforList) {
            // Entries naming a MainOrderable class are prefixed with "# ", e.g. "# com.a.B=5",
            // while all others come out as "com.a.C=5".
            if (MainOrderable.class.isAssignableFrom(orderInfor.getOrderClass()))
                writer.write("# " + orderInfor.getOrderClass().getName() + "=" + orderInfor.getOrder() + "\n");
            else
                writer.write(orderInfor.getOrderClass().getName() + "=" + orderInfor.getOrder() + "\n");
        }
    }
}
