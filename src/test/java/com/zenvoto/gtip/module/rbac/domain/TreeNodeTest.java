/*
 * Checks the tree bookkeeping of PermissionNode and the TreeNodeHelper methods. parent(...)
 * derives level and path from the parent chain, and isParent and isAncestor follow from them. A
 * flat, unordered list is grouped by parent and built into root lists whose children are filled
 * in. Nodes without an id stay distinct, and nodes with the same id are equal.
 */
package com.zenvoto.gtip.module.rbac.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.module.rbac.domain.helper.TreeNodeHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 树结点的层级、路径与父子关系，以及由扁平列表组装的树
 */
public class TreeNodeTest {

    /**
     * The id is set before parent(...) is called, because a child's path is made from its
     * ancestors' ids.
     */
    private static PermissionNode node(long id, PermissionNode parent) {
        PermissionNode node = new PermissionNode();
        node.setId(id);
        node.parent(parent);
        return node;
    }

    @Test
    public void levelAndPathFollowTheParentAndDecideParentAndAncestor() {
        PermissionNode top = node(1, null);
        PermissionNode child = node(2, top);
        PermissionNode grandChild = node(3, child);
        // The path lists only ancestor ids: top (1) is level 1 with "/", child (2) gets "/1/", and
        // grandChild (3) gets "/1/2/" at level 3.
        assertEquals(1, top.getLevel());
        assertEquals("/", top.getPath());
        assertEquals("/1/2/", grandChild.getPath());
        assertEquals(3, grandChild.getLevel());
        assertTrue(top.isParent(child));
        assertFalse(top.isParent(grandChild));
        assertTrue(top.isAncestor(grandChild));
        assertFalse(child.isAncestor(top));

        grandChild.parent(top); // 重新指定父结点时重新计算
        assertEquals("/1/", grandChild.getPath());
        assertEquals(2, grandChild.getLevel());
    }

    @Test
    public void flatListIsBuiltIntoTreeUnderTheGivenParent() {
        PermissionNode top = node(1, null);
        PermissionNode child = node(2, top);
        PermissionNode other = node(4, null);
        // The input order (child, top, other) is deliberately not parent-first; the roots are read
        // under the key 0L, and top still comes before other, with child attached to top.
        Map<Long, List<PermissionNode>> map = TreeNodeHelper.makeTreeNodeListToMap(Arrays.asList(child, top, other));
        List<TreeNode> roots = TreeNodeHelper.convertTreeNodeMapToSortedTreeList(map, 0L);
        assertEquals(Arrays.asList(top, other), roots);
        assertSame(child, top.getChildList().get(0));
        assertTrue(other.getChildList().isEmpty());
    }

    @Test
    public void unsavedNodesAreDistinctAndSavedOnesEqualById() {
        // Two nodes without ids both stay in the HashSet, while two nodes with id 5 compare equal.
        assertEquals(2, new HashSet<PermissionNode>(Arrays.asList(new PermissionNode(), new PermissionNode())).size());
        assertEquals(node(5, null), node(5, null));
    }
}
