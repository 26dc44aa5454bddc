/*
 * Checks the menu tree builder and how SsoAuthCache indexes a tree. Four menus cover a child
 * listed before its parent, a parent id that is not in the list, and two menus that share one url.
 */
package com.brimeria.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brimeria.passport.sdk.menu.MenuTree;
import com.brimeria.passport.sdk.menu.MenuTreeNode;
import com.brimeria.passport.sdk.menu.MenuTreeUtils;

import org.junit.Test;

public class MenuRulesTest {

    /**
     * The ids are JSON numbers, but Menu holds them as strings, so the node map is keyed "1" to
     * "4". Menu 2 comes before its parent 1, and the parent 9 of menu 3 doesn't exist.
     */
    private static final String MENUS = "[{\"id\":2,\"parentId\":1,\"name\":\"List\",\"url\":\"/list\"},"
            + "{\"id\":1,\"name\":\"Dir\",\"url\":\"/dir\",\"dir\":true},"
            + "{\"id\":3,\"parentId\":9,\"name\":\"Away\",\"url\":\"http://localhost:8081/away\"},"
            + "{\"id\":4,\"parentId\":2,\"name\":\"Edit\",\"url\":\"/list\"}]";

    @Test
    public void treeLinksEachMenuUnderItsParentAndTheRestUnderTheRoot() {
        MenuTree tree = MenuTreeUtils.buildTree(MENUS);
        MenuTreeNode root = tree.getTreeRoot();
        MenuTreeNode dir = tree.getNodeMap().get("1");
        MenuTreeNode list = tree.getNodeMap().get("2");

        assertEquals(4, tree.getNodeMap().size());
        assertNull(root.getParent());
        // The root's children follow the order of the node map, which is list order: Dir comes
        // before Away.
        assertEquals("Dir", root.getChildren().get(0).getMenu().getName());
        assertEquals("Away", root.getChildren().get(1).getMenu().getName());
        assertEquals(2, root.getChildren().size());
        assertSame(list, dir.getChildren().get(0));
        assertSame(dir, list.getParent());
        assertSame(root, dir.getParent());
        assertSame(list, tree.getNodeMap().get("4").getParent());
    }

    @Test
    public void cacheIndexesOnlyLeafMenusWithSiteUrls() {
        SsoAuthCache cache = new SsoAuthCache("t", null);
        MenuTree tree = MenuTreeUtils.buildTree(MENUS);
        cache.putMenuTree(tree, "m");

        assertSame(tree, cache.getMenuTree("m"));
        // /dir belongs to a dir and the away url points to another host, so neither is indexed.
        // List has the child Edit, so /list leads to Edit's node alone.
        assertNull(cache.getMenu("/dir"));
        assertNull(cache.getMenu("http://localhost:8081/away"));
        assertSame(tree.getNodeMap().get("4"), cache.getMenu("/list"));
    }
}
