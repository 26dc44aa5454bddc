package com.brimeria.passport.sdk.menu;

import com.alibaba.fastjson.JSON;

/**
 * Builds a module's menu tree from the JSON list of menus that the passport service returns.
 */
public abstract class MenuTreeUtils {

    /**
     * Each menu goes under the menu its parentId names, in list order; a menu whose parent is
     * not in the list goes under the root.
     */
    public static MenuTree buildTree(String menusJson) {
        MenuTree tree = new MenuTree();
        for (Menu menu : JSON.parseArray(menusJson, Menu.class)) {
            tree.getNodeMap().put(menu.getId(), new MenuTreeNode(menu));
        }
        for (MenuTreeNode node : tree.getNodeMap().values()) {
            MenuTreeNode parent = tree.getNodeMap().get(node.getMenu().getParentId());
            (parent == null ? tree.getTreeRoot() : parent).addChild(node);
        }
        return tree;
    }
}
