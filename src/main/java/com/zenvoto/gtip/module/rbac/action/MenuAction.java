/*
 * Serves the admin pages for the menu tree: listing, adding, editing, updating, deleting and
 * showing Menu records. prepare rejects any logged-in user who is not a system user. edit, update
 * and delete find their Menu through the inherited idx and assert that it exists. Each change is
 * written to the operation log with a message built from the menu name.
 */
package com.zenvoto.gtip.module.rbac.action;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.Menu;
import com.zenvoto.gtip.module.rbac.domain.TreeNode;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.Collections;
import java.util.List;

/**
 * 菜单管理模块
 * <p>
 * 用于管理应用系统中的菜单树,所有用户使用同一个菜单树管理
 */
@Action
public class MenuAction extends BaseAction implements GtipPreparable {
    /**
     * 操作对象
     */
    private Menu menu;

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * 顶层菜单列表
     */
    private List<Menu> menuList;

    public List<Menu> getMenuList() {
        return menuList;
    }

    @Override
    public String prepare() throws Exception {
        User currentUser = UserHelper.getCurrentLoginUser();
        Asserts.assertTrue(currentUser.isSysUser(),
                getText("user.sys.fail"));
        return null;
    }

    public String list() {
        // The top-level menus are hung under one synthetic root from TreeNode.createRootNode, so
        // the view receives a single-element list. For top menus A and B, menuList becomes [root],
        // with children A and B.
        menuList = Menu.listTop();
        // 转化为某个节点下的树结构
        Menu menu = TreeNode.createRootNode(Menu.class);
        menu.setChildList(menuList);
        menuList = Collections.singletonList(menu);
        return "list";
    }

    /**
     * 添加新菜单
     *
     * @return add
     */
    public String add() {
        menu.save();
        String infor = getText("menu.add.success", new String[]{menu.getName()});
        saveOperationLog("menu.add", infor, menu.toString());
        setMessage(infor);
        return "add";
    }

    /**
     * 编辑选定菜单
     *
     * @return edit
     */
    public String edit() {
        menu = Menu.get(Menu.class, idx);
        Asserts.assertTrue(menu != null, getText("menu.nonexist"));
        return "edit";
    }

    /**
     * 更新菜单属性
     *
     * @return none
     */
    public String update() {
        Menu sourceMenu = Menu.get(Menu.class, idx);
        Asserts.assertTrue(sourceMenu != null, getText("menu.nonexist"));
        assert sourceMenu != null;
        // The stored menu takes the submitted values through update, and the text update returns
        // becomes the log detail. The field is then pointed at the stored menu, so the reply
        // carries its saved name and authorized values.
        String result = sourceMenu.update(menu);
        menu = sourceMenu;
        String infor = getText("menu.update.success", new String[]{menu.getName()});
        saveOperationLog("menu.update", infor, result);
        AjaxSupport.sendSuccessText(infor, menu, "name", "authorized");
        return "none";
    }

    public String delete() {
        menu = Menu.get(Menu.class, idx);
        Asserts.assertTrue(menu != null, getText("menu.nonexist"));
        menu.delete();
        // Name and id are read from the in-memory object after delete, so the message and log
        // detail still describe the removed menu.
        String infor = getText("menu.delete.success", new String[]{menu.getName()});
        saveOperationLog("menu.delete", infor, "删除id(" + menu.getId()
                + "),名称(" + menu.getName() + ")");
        setMessage(infor);
        return "ajaxResult";
    }

    public String show() {
        menu = Menu.get(Menu.class, idx);
        return "show";
    }
}
