/*
 * Turns flat lists of tree nodes into nested trees in two steps. First the nodes are grouped by
 * parent id in a map, with 0 for the top level. Then the code recurses from a starting parent id
 * and sets each node's child list from the map. A permission variant mixes PermissionNode children
 * with Permission entries wrapped as plain TreeNode leaves. mergeToMenuTree adds ancestors and
 * sorts by index before assembly; the map's lists become the child lists, so that sort fixes the
 * order.
 */
package com.zenvoto.gtip.module.rbac.domain.helper;

import com.zenvoto.gtip.module.rbac.domain.Menu;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.domain.PermissionNode;
import com.zenvoto.gtip.module.rbac.domain.TreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 树结点工具：将结点列表按父结点分组，再组装为树
 *
 */
public final class TreeNodeHelper {

    /**
     * Key for top-level entries; it equals the id createRootNode gives the virtual root.
     */
    private static final Long ROOT_ID = 0L;

    private static final Comparator<Menu> MENU_COMPARATOR = new Comparator<Menu>() {
        @Override
        public int compare(Menu m1, Menu m2) {
            return m1.getIndex() < m2.getIndex() ? -1 : (m1.getIndex() == m2.getIndex() ? 0 : 1);
        }
    };

    private TreeNodeHelper() {
    }

    /**
     * 菜单按序号升序的比较器
     *
     * @return 比较器
     */
    public static Comparator<Menu> getMenuComparator() {
        return MENU_COMPARATOR;
    }

    /**
     * 按父结点id分组，顶层结点的key为0
     *
     * @param nodeList 结点列表
     * @return 父结点id->子结点列表
     */
    public static <T extends TreeNode> Map<Long, List<T>> makeTreeNodeListToMap(Collection<T> nodeList) {
        Map<Long, List<T>> map = new HashMap<Long, List<T>>();
        for (T node : nodeList) {
            TreeNode parent = node.getParent();
            // Grouping uses only the parent's id, so the parent itself does not have to be in the
            // list.
            put(map, parent == null ? ROOT_ID : parent.getId(), node);
        }
        return map;
    }

    /**
     * 按权限结点id分组，未挂在结点下的权限的key为0
     *
     * @param permissionList 权限列表
     * @return 权限结点id->权限列表
     */
    public static Map<Long, List<Permission>> makePermissionListToMap(List<Permission> permissionList) {
        Map<Long, List<Permission>> map = new HashMap<Long, List<Permission>>();
        for (Permission permission : permissionList) {
            PermissionNode node = permission.getPermissionNode();
            put(map, node == null ? ROOT_ID : node.getId(), permission);
        }
        return map;
    }

    /**
     * A key's list is created on its first value, so every list in the map has at least one
     * element.
     */
    private static <K, V> void put(Map<K, List<V>> map, K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        list.add(value);
    }

    /**
     * 组装树：为分组中的每个结点设置子结点列表
     *
     * @param map      父结点id->子结点列表
     * @param parentId 树顶的父结点id
     * @return 树顶结点列表
     */
    @SuppressWarnings("unchecked")
    public static <T extends TreeNode> List<TreeNode> convertTreeNodeMapToSortedTreeList(Map<Long, List<T>> map, Long parentId) {
        // The cast reinterprets the same list rather than copying it; the elements all extend
        // TreeNode.
        return (List<TreeNode>) convertTreeNodeMapToSortedTreeListReturnT(map, parentId);
    }

    /**
     * 同{@link #convertTreeNodeMapToSortedTreeList(Map, Long)}，返回原类型
     */
    @SuppressWarnings("unchecked")
    public static <T extends TreeNode> List<T> convertTreeNodeMapToSortedTreeListReturnT(Map<Long, List<T>> map, Long parentId) {
        // A parent id with no entry yields a new empty list, so leaf nodes get an empty child list
        // rather than null.
        List<T> list = map.get(parentId);
        if (list == null) {
            return new ArrayList<T>();
        }
        for (T node : list) {
            // The map's own lists are installed as child lists, so their current order becomes the
            // child order.
            node.setChildList(convertTreeNodeMapToSortedTreeListReturnT(map, node.getId()));
        }
        return list;
    }

    /**
     * 组装权限树：结点的子结点为其子权限结点，再加上其下的权限(作为叶子结点)
     *
     * @param nodeMap       权限结点id->子权限结点列表
     * @param permissionMap 权限结点id->权限列表
     * @param parentId      树顶的父结点id
     * @return 树顶结点列表
     */
    @SuppressWarnings("unchecked")
    public static List<TreeNode> convertPermissionMapToSortedTreeList(Map<Long, List<PermissionNode>> nodeMap,
                                                                      Map<Long, List<Permission>> permissionMap, Long parentId) {
        // At each level the sub-nodes come first, in map order, followed by the permissions filed
        // under that node as leaves.
        List<TreeNode> list = new ArrayList<TreeNode>();
        List<PermissionNode> nodeList = nodeMap.get(parentId);
        if (nodeList != null) {
            for (PermissionNode node : nodeList) {
                // The raw type is used because the children mix PermissionNode entries with plain
                // TreeNode leaves.
                List children = convertPermissionMapToSortedTreeList(nodeMap, permissionMap, node.getId());
                node.setChildList(children);
                list.add(node);
            }
        }
        List<Permission> permissionList = permissionMap.get(parentId);
        if (permissionList != null) {
            for (Permission permission : permissionList) {
                // Leaves are new display-only TreeNode objects built from the permission's id and
                // name, not the Permission entities themselves.
                TreeNode leaf = new TreeNode(permission.getId(), permission.getName());
                leaf.setNameParam("permissionIds");
                leaf.setChecked(permission.isChecked());
                list.add(leaf);
            }
        }
        return list;
    }

    /**
     * 取得结点及其所有祖先结点
     *
     * @param nodes 结点
     * @return 去重后的结点及祖先结点
     */
    @SuppressWarnings("unchecked")
    public static <T extends TreeNode> Collection<T> addAllParentTreeNode(Collection<T> nodes) {
        Set<T> set = new LinkedHashSet<T>();
        for (T node : nodes) {
            T current = node;
            // set.add returns false for a node already collected (by its equals), which stops the
            // climb, so shared ancestors are walked once. Example: menus C (parent B, whose parent
            // is A) and D (parent B) give the order C, B, A, D.
            while (current != null && set.add(current)) {
                current = (T) current.getParent();
            }
        }
        return set;
    }

    /**
     * 由授权的菜单组装菜单树(含祖先菜单)，各级按序号排序
     *
     * @param menus 授权的菜单
     * @return 顶层菜单列表
     */
    public static List<Menu> mergeToMenuTree(Collection<Menu> menus) {
        List<Menu> menuList = new ArrayList<Menu>(addAllParentTreeNode(menus));
        for (Menu menu : menuList) {
            // Every collected menu, ancestors included, is evicted before setChildList is called
            // on it below.
            menu.evict();
        }
        Map<Long, List<Menu>> map = makeTreeNodeListToMap(menuList);
        for (List<Menu> list : map.values()) {
            // Each group is sorted in place, and since these same lists become the child lists,
            // every level ends up ordered.
            Collections.sort(list, MENU_COMPARATOR);
        }
        // Starts from key 0, so only menus without a parent become top-level entries; ancestor
        // collection makes every granted menu reachable from one of them.
        return convertTreeNodeMapToSortedTreeListReturnT(map, ROOT_ID);
    }
}
