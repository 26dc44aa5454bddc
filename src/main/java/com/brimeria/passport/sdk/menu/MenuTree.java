package com.brimeria.passport.sdk.menu;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A module's menus: the root node above the top-level menus, and every menu's node by menu id.
 */
public class MenuTree {

    private final MenuTreeNode treeRoot = new MenuTreeNode(null);
    private final Map<String, MenuTreeNode> nodeMap = new LinkedHashMap<>();

    public MenuTreeNode getTreeRoot() {
        return treeRoot;
    }

    public Map<String, MenuTreeNode> getNodeMap() {
        return nodeMap;
    }
}
