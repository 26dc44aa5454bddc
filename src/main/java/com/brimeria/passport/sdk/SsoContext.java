/*
 * Per-thread holder for the current request's SSO data: the account, menu tree, matched menu node,
 * current module and a no-SSO flag, each in its own ThreadLocal. Values set on a thread stay there
 * until clear removes them. With pooled threads, clear has to run when a request ends, or the next
 * request on that thread reads the previous request's data.
 */
package com.brimeria.passport.sdk;

import com.brimeria.passport.sdk.bean.AccountInfo;
import com.brimeria.passport.sdk.bean.ModuleInfo;
import com.brimeria.passport.sdk.menu.MenuTree;
import com.brimeria.passport.sdk.menu.MenuTreeNode;

public abstract class SsoContext {

    /**
     * Name used both as the request parameter and as the cookie that carry the token.
     */
    public static final String SSO_TOKEN = "_sso_token";

    private static final ThreadLocal<AccountInfo> accountInfoCache = new ThreadLocal<>();
    private static final ThreadLocal<MenuTree> menuTreeCache = new ThreadLocal<>();
    private static final ThreadLocal<MenuTreeNode> currentMenuNodeCache = new ThreadLocal<>();
    private static final ThreadLocal<ModuleInfo> currentModuleCache = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> noSsoFlagCache = new ThreadLocal<>();

    /**
     * Null when no account has been set on this thread.
     */
    public static String getUserId() {
        AccountInfo accountInfo = accountInfoCache.get();
        return accountInfo == null ? null : accountInfo.getUserId();
    }

    public static AccountInfo getAccountInfo() {
        return accountInfoCache.get();
    }

    public static void setAccountInfo(AccountInfo accountInfo) {
        accountInfoCache.set(accountInfo);
    }

    public static MenuTree getMenuTree() {
        return menuTreeCache.get();
    }

    public static void setMenuTree(MenuTree menuTree) {
        menuTreeCache.set(menuTree);
    }

    public static MenuTreeNode getCurrentMenuNode() {
        return currentMenuNodeCache.get();
    }

    public static void setCurrentMenuNode(MenuTreeNode node) {
        currentMenuNodeCache.set(node);
    }

    public static ModuleInfo getCurrentModule() {
        return currentModuleCache.get();
    }

    public static void setCurrentModule(ModuleInfo moduleInfo) {
        currentModuleCache.set(moduleInfo);
    }

    /**
     * An unset flag reads as true, so a thread where setNoSsoFlag was never called counts as
     * no-SSO.
     */
    public static boolean isNoSso() {
        Boolean flag =  noSsoFlagCache.get();
        return flag == null ? true : flag;
    }

    public static void setNoSsoFlag(boolean noSsoFlag) {
        noSsoFlagCache.set(noSsoFlag);
    }

    /**
     * Uses remove rather than setting null, so the thread's entries are dropped entirely.
     */
    public static void clear() {
        accountInfoCache.remove();
        menuTreeCache.remove();
        currentMenuNodeCache.remove();
        currentModuleCache.remove();
        noSsoFlagCache.remove();
    }

}
