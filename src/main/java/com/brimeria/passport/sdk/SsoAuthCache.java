/*
 * Holds one HTTP session's SSO state: the token, the account, the modules the account may use, and
 * per-module menu trees with an index from menu URL to node. save and get store it under a fixed
 * session attribute. putModule fills the set that checkModule and getModule read. putMenuTree must
 * run for a module before getMenu can resolve that module's paths.
 */
package com.brimeria.passport.sdk;

import com.brimeria.passport.sdk.bean.AccountInfo;
import com.brimeria.passport.sdk.bean.ModuleInfo;
import com.brimeria.passport.sdk.menu.MenuTree;
import com.brimeria.passport.sdk.menu.MenuTreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

public class SsoAuthCache {
    /**
     * Session attribute key; save overwrites any earlier cache, and get returns null when none was
     * saved.
     */
    private static final String SSO_AUTH_CACHE = "_sso_auth_cache";

    public static void save(HttpSession session, SsoAuthCache cache) {
        session.setAttribute(SSO_AUTH_CACHE, cache);
    }

    public static SsoAuthCache get(HttpSession session) {
        return (SsoAuthCache) session.getAttribute(SSO_AUTH_CACHE);
    }

    private String token;
    private String loginHost;
    private String staticHost;
    private AccountInfo account;
    /**
     * Keyed by module code, so a later module with the same code replaces the earlier one;
     * LinkedHashMap keeps getModules in insertion order.
     */
    private Map<String, ModuleInfo> accountModules = new LinkedHashMap<>();
    private Map<String, MenuTree> menuTreeMap = new ConcurrentHashMap<>();
    /**
     * Shared by all modules' trees, so a URL indexed by a later putMenuTree replaces the node
     * stored for that URL by an earlier one.
     */
    private Map<String, MenuTreeNode> menuPaths = new ConcurrentHashMap<>();

    public SsoAuthCache(String token, AccountInfo account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public void putModule(ModuleInfo module) {
        if (module != null) {
            accountModules.put(module.getCode(), module);
        }
    }

    public void putMenuTree(MenuTree menuTree, String moduleCode) {
        menuTreeMap.put(moduleCode, menuTree);
        if (menuTree != null) {
            for (MenuTreeNode node : menuTree.getNodeMap().values()) {
                // Directory entries are never indexed. Only menus whose URL starts with '/' are
                // kept: '/order/list' is indexed, while a relative 'order/list' or a null URL is
                // skipped.
                if (!node.getMenu().isDir()) {
                    String path = node.getMenu().getUrl();
                    if (path != null && path.startsWith("/")) {//标准链接
                        menuPaths.put(path, node);
                    }
                }
            }
        }
    }

    /**
     * True only when putModule stored a module under this code.
     */
    public boolean checkModule(String code) {
        ModuleInfo moduleInfo = accountModules.get(code);
        if (moduleInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns a new list, so changing it leaves the cache untouched.
     */
    public List<ModuleInfo> getModules() {
        return new ArrayList<>(accountModules.values());
    }

    public ModuleInfo getModule(String moduleCode) {
        if (moduleCode == null) {
            return null;
        }
        return accountModules.get(moduleCode);
    }

    public MenuTree getMenuTree(String moduleCode) {
        return menuTreeMap.get(moduleCode);
    }

    /**
     * Exact key match with no prefix or pattern matching; null when the path was not indexed.
     */
    public MenuTreeNode getMenu(String uriKey) {
        return menuPaths.get(uriKey);
    }

    public String getLoginHost() {
        return loginHost;
    }

    public void setLoginHost(String loginHost) {
        this.loginHost = loginHost;
    }

    public String getStaticHost() {
        return staticHost;
    }

    public void setStaticHost(String staticHost) {
        this.staticHost = staticHost;
    }
}
