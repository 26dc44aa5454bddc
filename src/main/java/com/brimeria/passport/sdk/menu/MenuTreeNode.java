package com.brimeria.passport.sdk.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu in its tree. The root node has no menu and no parent.
 */
public class MenuTreeNode {

    private final Menu menu;
    private MenuTreeNode parent;
    private final List<MenuTreeNode> children = new ArrayList<>();

    public MenuTreeNode(Menu menu) {
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuTreeNode getParent() {
        return parent;
    }

    public List<MenuTreeNode> getChildren() {
        return children;
    }

    public void addChild(MenuTreeNode child) {
        child.parent = this;
        children.add(child);
    }
}
