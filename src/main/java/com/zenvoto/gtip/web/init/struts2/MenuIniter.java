/*
 * Syncs menu definitions from the XML resources listed under config.menu with the stored menus,
 * matching them by code. Only what is new or changed is saved, in one saveOrUpdateAll call. Nested
 * XML elements form the parent chain. A stored menu keeps its identity and takes the XML name,
 * url, authorized flag and any non-zero index. Menus that exist only in storage are left as they
 * are.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.rbac.domain.Menu;
import com.zenvoto.gtip.util.EqualsUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.Dispatcher;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.StringUtils;

/**
 * 初始化菜单
 */
public class MenuIniter extends StrutsIniterSupport {

    /**
     * The default index for elements without an index attribute. mergeMenu treats this value as
     * unset and never copies it over a stored index.
     */
    public static final int ORDER = 0;
    private static final Log logger = LogFactory.getLog(MenuIniter.class);
    private ConfigLoader configLoader;

    public void setConfigLoader(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    @Override
    public int getOrder() {
        return 600;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        try {
            init0(servletContext, dispatcher);
        } catch (Exception e) {
            logger.error("加载菜单定义出错:", e);
            throw new RuntimeException(e);
        }
    }

    private void init0(ServletContext servletContext, Dispatcher dispatcher) throws Exception {
        String menuConfigValue = configLoader.getValue("config.menu");
        if (!StringUtils.hasText(menuConfigValue)) {
            return;
        }
        // The character class splits on each whitespace, '*' or ',' character, so ", " leaves
        // empty pieces that the hasText check skips.
        String[] menuVs = menuConfigValue.split("[\\s*,\\s*]"); // 将逗号或空白作为分隔符
        Set<Menu> menuSet = new HashSet<Menu>();

        for (String menuV : menuVs) {
            if (StringUtils.hasText(menuV)) {
                loadMenuFromXml(menuV, menuSet);
            }
        }

        Map<String, Menu> databaseMenuMap = fetchDatabaseMenu();
        // Holds the menus to save, keyed by code. It also records which codes have already been
        // merged in this run.
        Map<String, Menu> updatedMenuMap = new HashMap<String, Menu>();

        for (Menu menu : menuSet) {
            String code = menu.getCode();
            Menu databaseMenu = databaseMenuMap.get(code);
            Menu parentMenu = menu.getParent();

            // A code can come up again, for example from another file, when Menu's equals keeps
            // both objects. The later one is merged into the object already collected.
            Menu existedMenu = updatedMenuMap.get(code);
            boolean databaseJudgeInvoked = false;
            if (existedMenu != null) {
                // 如果已进行过更新,将忽略database进行规则重复验证，直接将新的同code的对象的各property（不包含code,parent）赋予existedMenu
                mergeMenu(existedMenu, menu);
                menu = existedMenu;
            } else if (databaseMenu != null) { // 如果未被更新过，且已存在database中代表
                databaseJudgeInvoked = true;
                // A stored menu is queued for saving only when mergeMenu reports a change, or when
                // its parent changes below.
                boolean modified = mergeMenu(databaseMenu, menu);
                menu = databaseMenu;
                if (modified) {// 已对其修改，即放进待保存集合中
                    updatedMenuMap.put(menu.getCode(), menu);
                }
            } else {
                // 未被更新过，put进updated集合
                updatedMenuMap.put(menu.getCode(), menu);
            }
            // parentMenu is the XML parent, taken before menu was swapped for the stored or merged
            // object. It is replaced by the collected or stored menu with the same code, so each
            // code maps to one object in the saved tree.
            if (parentMenu != null) {
                String parentCode = parentMenu.getCode();
                // 如果已被更新过，取得code相应menu的值
                if (updatedMenuMap.containsKey(parentCode)) {
                    parentMenu = updatedMenuMap.get(parentCode);
                } else if (databaseMenuMap.containsKey(parentCode)) {
                    // 未更新过，但在database中代表
                    parentMenu = databaseMenuMap.get(parentCode);
                }
                // 未更新过，但也不在database中代表
                else {
                    // A parent that is neither collected nor stored is queued itself. It is also
                    // in menuSet, because loadMenuFromElement adds a parent before its children.
                    updatedMenuMap.put(parentCode, parentMenu);
                }

                // A stored menu whose parent code already matches needs no parent update, so it is
                // saved only if mergeMenu changed it.
                if (databaseJudgeInvoked && (menu.getParent() != null && menu.getParent().getCode().equals(parentCode))) {
                    continue;
                }
                menu.parent(parentMenu);
                if (databaseJudgeInvoked) {// 已更新过parent，也已在database中
                    // A stored menu whose parent changed is saved even when mergeMenu found no
                    // differences.
                    updatedMenuMap.put(menu.getCode(), menu);
                }
            }
        }

        Collection<Menu> menuCollection = updatedMenuMap.values();
        Menu.saveOrUpdateAll(menuCollection);

    }

    /**
     * 合并菜单
     *
     * @return 是否修改 existedMenu
     */
    private boolean mergeMenu(Menu existedMenu, Menu menu) {
        boolean modified = false;
        if (!EqualsUtils.equals(existedMenu.getName(), menu.getName())) {
            modified = true;
            existedMenu.setName(menu.getName());
        }
        if (!EqualsUtils.equals(existedMenu.getUrl(), menu.getUrl())) {
            modified = true;
            existedMenu.setUrl(menu.getUrl());
        }
        if (existedMenu.isAuthorized() != menu.isAuthorized()) {
            modified = true;
            existedMenu.setAuthorized(menu.isAuthorized());
        }
        // Example: a stored index of 3 with an XML index of 0, or no index attribute, stays 3. An
        // XML index of 5 replaces it.
        if (existedMenu.getIndex() != menu.getIndex() && menu.getIndex() != MenuIniter.ORDER) {
            modified = true;
            existedMenu.setIndex(menu.getIndex());
        }
        return modified;
    }

    private void loadMenuFromXml(String xml, Set<Menu> menuSet) throws DocumentException {
        Document document = new SAXReader().read(Thread.currentThread().getContextClassLoader().getResource(xml));
        Element root = document.getRootElement();
        loadMenuFromElement(root, menuSet, null);
    }

    /**
     * 从元素解析Menu
     */
    private void loadMenuFromElement(Element element, Set<Menu> menuSet, @Nullable Menu parent) {
        @SuppressWarnings("unchecked")
        List<Element> elementList = element.elements();
        if (elementList.isEmpty()) {
            return;
        }
        for (Element e : elementList) {
            String code = e.attributeValue("code");
            String name = e.attributeValue("name");
            String url = e.attributeValue("url");
            String authorized = e.attributeValue("authorized");
            String index = e.attributeValue("index");
            if (!StringUtils.hasText(code)) {
                continue;
            }
            Menu menu = new Menu();
            menu.setCode(code);
            menu.setName(name);
            menu.setUrl(url);
            // 默认为true
            menu.setAuthorized(!StringUtils.hasText(authorized) ? true : Boolean.parseBoolean(authorized));
            // A non-numeric index throws NumberFormatException, which init logs and rethrows.
            menu.setIndex(!StringUtils.hasText(index) ? ORDER : Integer.parseInt(index));
            menu.parent(parent);
            menuSet.add(menu);
            // Child elements get this menu as their parent. The root element never becomes a menu,
            // and an element without a code is skipped together with its whole subtree.
            loadMenuFromElement(e, menuSet, menu);
        }
    }

    /**
     * 获取数据库中menu
     *
     * @return code到menu的映射
     */
    public Map<String, Menu> fetchDatabaseMenu() {
        @SuppressWarnings("unchecked")
        List<Menu> menuList = Menu.listAll(Menu.class);
        Map<String, Menu> menuMap = new HashMap<String, Menu>();
        for (Menu menu : menuList) {
            // A later menu with the same code replaces an earlier one in the map.
            menuMap.put(menu.getCode(), menu);
        }
        return menuMap;
    }


}
