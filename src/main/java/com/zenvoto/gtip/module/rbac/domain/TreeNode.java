/*
 * Mapped superclass for tree entities that stores each node's depth and a path of ancestor ids. It
 * also carries a transient parent, child list, checked flag and page parameter name. parent(...)
 * must be called to set level and path, because the parent's getSelfPath becomes the child's path.
 * isParent and isAncestor then compare these path strings instead of walking references, and
 * createRootNode builds an unsaved placeholder root with id 0.
 */
package com.zenvoto.gtip.module.rbac.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Modifiable;
import com.zenvoto.gtip.util.EqualsUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * 树结点基类
 * <ul>
 * <li>level：层级，顶层为1</li>
 * <li>path：所有祖先结点的路径，形如"/1/5/"，顶层为"/"</li>
 * </ul>
 * 子类自行映射parent与childList
 */
@MappedSuperclass
public class TreeNode<T extends TreeNode> extends BaseDomain<T> implements Modifiable<T> {

    public static final String ROOT_NAME = "根结点";

    protected String name;
    protected int level;
    protected String path;
    protected T parent;
    protected List<T> childList;

    private boolean checked;
    /**
     * Defaults to "ids"; the virtual root switches it to "root", and permission leaves built by
     * TreeNodeHelper use "permissionIds".
     */
    private String nameParam = "ids";

    public TreeNode() {
    }

    /**
     * 创建仅用于显示的结点
     *
     * @param id   id
     * @param name 名称
     */
    public TreeNode(long id, String name) {
        this.setId(id);
        this.name = name;
    }

    /**
     * 创建不持久化的虚拟根结点
     *
     * @param clazz 结点类型
     * @return 根结点
     */
    public static <T extends TreeNode> T createRootNode(Class<T> clazz) {
        T root;
        try {
            // Needs an accessible no-argument constructor; any reflection failure is wrapped in
            // IllegalArgumentException.
            root = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("无法创建根结点:" + clazz, e);
        }
        // Id 0 matches the key TreeNodeHelper uses for top-level nodes.
        root.setId(0L);
        root.setName(ROOT_NAME);
        root.setNameParam("root");
        return root;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "f_level")
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Column(name = "f_path")
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Transient
    @JSONField(serialize = false)
    public T getParent() {
        return parent;
    }

    public void setParent(T parent) {
        this.parent = parent;
    }

    @Transient
    @JSONField(serialize = false)
    public List<T> getChildList() {
        return childList;
    }

    public void setChildList(List<T> childList) {
        this.childList = childList;
    }

    @Transient
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 页面中此结点的请求参数名
     *
     * @return 参数名
     */
    @Transient
    public String getNameParam() {
        return nameParam;
    }

    public void setNameParam(String nameParam) {
        this.nameParam = nameParam;
    }

    /**
     * 子结点的path，也是所有子孙结点path的前缀
     *
     * @return 自身路径
     */
    @Transient
    @JSONField(serialize = false)
    public String getSelfPath() {
        // Example: path "/1/5/" and id 7 give "/1/5/7/". A null path is treated as "/", so a top
        // node with id 3 gives "/3/".
        return (getPath() == null ? "/" : getPath()) + getId() + "/";
    }

    /**
     * 设置父结点，并由父结点计算level与path
     *
     * @param parent 父结点，null表示顶层结点
     */
    public void parent(T parent) {
        this.setParent(parent);
        if (parent == null) {
            this.level = 1;
            this.path = "/";
        } else {
            this.level = parent.getLevel() + 1;
            // The parent's id must already be assigned, because it is written into this node's
            // path.
            this.path = parent.getSelfPath();
        }
    }

    /**
     * 是否是结点的直接父结点
     *
     * @param child 结点
     * @return 是直接父结点时为true
     */
    public boolean isParent(T child) {
        // Example: a node with self path "/1/5/" is the parent of a node whose path is exactly
        // "/1/5/", but not of a grandchild with path "/1/5/9/".
        return child != null && getSelfPath().equals(child.getPath());
    }

    /**
     * 是否是结点的祖先结点
     *
     * @param node 结点
     * @return 是祖先结点时为true
     */
    public boolean isAncestor(T node) {
        // The trailing slash keeps ids apart: a node with path "/12/" does not start with "/1/". A
        // node is never its own ancestor, since its own path does not contain its id.
        return node != null && node.getPath() != null && node.getPath().startsWith(getSelfPath());
    }

    @Override
    public List<FieldModifyDetail> modifyTo(T other) {
        List<FieldModifyDetail> fieldModifyDetailList = new ArrayList<FieldModifyDetail>();
        // Only the name is compared and copied; level, path and links stay as they are.
        if (!EqualsUtils.equals(this.getName(), other.getName())) {
            fieldModifyDetailList.add(new FieldModifyDetail("name", "名称", this.getName(), other.getName()));
            this.setName(other.getName());
        }
        return fieldModifyDetailList;
    }
}
