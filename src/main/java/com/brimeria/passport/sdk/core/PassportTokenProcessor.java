/*
 * Authenticates one servlet request for a given module code. process first looks for a token in a
 * GET parameter: it stores it as a cookie and redirects to the same URL with the token stripped.
 * Otherwise it reads the token from the cookie. verifyToken checks the token remotely and rebuilds
 * the session SsoAuthCache when the token changed. verifyPrivilege then checks module access and
 * loads the menu tree into the cache and SsoContext. A request without a valid token gets a login
 * redirect.
 */
package com.brimeria.passport.sdk.core;

import com.alibaba.fastjson.JSONObject;
import com.brimeria.common.exception.BaseException;
import com.brimeria.common.rsp.DataResult;
import com.brimeria.common.rsp.ResultUtil;
import com.brimeria.passport.sdk.SsoAuthCache;
import com.brimeria.passport.sdk.SsoContext;
import com.brimeria.passport.sdk.bean.AccountInfo;
import com.brimeria.passport.sdk.bean.ModuleInfo;
import com.brimeria.passport.sdk.intf.PassportService;
import com.brimeria.passport.sdk.menu.MenuTree;
import com.brimeria.passport.sdk.menu.MenuTreeNode;
import com.brimeria.passport.sdk.menu.MenuTreeUtils;
import com.brimeria.passport.sdk.support.PassportClientHolder;
import com.brimeria.passport.sdk.support.ServletUtil;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassportTokenProcessor {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Module code that skips the privilege check and gets a login URL with no host.
	 */
	private static final String INNER_MODULE = "_INNER_MODULE";
	/**
	 * Removes the token parameter together with a leading '&': "a=1&_sso_token=x&b=2" becomes
	 * "a=1&b=2".
	 */
	private static final String SSO_TOKEN_PATTERN = "&?_sso_token=[^&]*";

	private HttpServletRequest request;
	private HttpServletResponse response;
	private String moduleCode;

	public PassportTokenProcessor(String moduleCode, HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		this.moduleCode = moduleCode;
	}

	/**
	 * Returns true when the request may go on. Returns false when a redirect or login response has
	 * already been written. Throws 403 when the account lacks the module.
	 */
	public boolean process() {

		// 从request中获取ssoToken
		String token = request.getParameter(SsoContext.SSO_TOKEN);
		// Only GET picks up the query token; for other methods a token parameter is ignored and
		// the cookie is used.
		if (StringUtils.isNotBlank(token) && "GET".equals(request.getMethod())) {
			ServletUtil.writeCookie(response, SsoContext.SSO_TOKEN, token, "/", -1);
			rewriteUrl();// 重定向到原地址，这样可以把token去除,安全
			// The redirect is committed, so this request stops; the follow-up request carries the
			// cookie instead.
			return false;
		} else {
			// 从cookie中读取token
			token = ServletUtil.getCookieValue(request, SsoContext.SSO_TOKEN);
		}
		if (token != null && verifyToken(token)) {
			// 验证权限
			if (!isInnerModule()) {
				// Depends on verifyToken having saved the session cache just before, so the two
				// calls must stay in this order.
				boolean valid = verifyPrivilege(token);
				if (!valid) {
					throw new BaseException(HttpServletResponse.SC_FORBIDDEN, "没有访问权限");
				}
			}
			request.setAttribute("staticHost", PassportClientHolder.getStaticHost());
			request.setAttribute("loginHost", PassportClientHolder.getLoginHost(moduleCode));
			return true;
		}
		toLogin();
		return false;
	}

	private void rewriteUrl() {
		StringBuffer redirectUrl = request.getRequestURL();
		String queryString = request.getQueryString();
		if (queryString != null) {// 去掉token重新构造url地址
			queryString = queryString.replaceAll(SSO_TOKEN_PATTERN, "");
			// When the token was the first parameter, "_sso_token=x&b=2" leaves "&b=2", and this
			// trims it to "b=2".
			if (queryString.startsWith("&")) {
				queryString = queryString.substring(1);
			}
			// If only the token was present, the redirect goes to the bare URL with no '?'.
			if (queryString.length() > 0) {
				redirectUrl.append("?").append(queryString);
			}
		}
		try {
			response.sendRedirect(redirectUrl.toString());
		} catch (Exception e) {
			throw new BaseException(e, e.getMessage());
		}
	}

	/**
	 * 前往登陆
	 */
	protected void toLogin() {
		// Null when no login host is configured for this module, which becomes a 500 error.
		StringBuffer redirectUrl = getLoginUrl();
		if (redirectUrl == null) {
			throw new BaseException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "模块%s未定义登陆类型", moduleCode);
		}
		try {
			String referer = request.getHeader("Referer");
			referer = referer == null ? "" : URLEncoder.encode(referer, "UTF-8");
			// Ajax callers get a JSON body with status 302 and the login URL to follow themselves.
			// That URL returns to the encoded Referer, not the Ajax URL.
			if (ServletUtil.isAjax(request)) {
				JSONObject json = new JSONObject();
				json.put("status", HttpServletResponse.SC_MOVED_TEMPORARILY);
				json.put("url", redirectUrl.append(referer));
				response.setCharacterEncoding("UTF-8");
				response.getWriter().write(json.toJSONString());
			} else {
				// Normal requests return after login to the full current URL, query included,
				// URL-encoded into the source parameter.
				StringBuffer source = request.getRequestURL();
				String queryString = request.getQueryString();
				if (StringUtils.isNotBlank(queryString)) {
					source.append("?").append(queryString);
				}
				response.sendRedirect(redirectUrl.append(URLEncoder.encode(source.toString(), "UTF-8")).toString());
			}
		} catch (Exception e) {
			throw new BaseException(e, e.getMessage());
		}
	}

	/**
	 * @param token
	 *            token
	 * @return 验证是否成功
	 */
	protected boolean verifyToken(String token) {
		PassportService passportService = PassportClientHolder.getSsoClient();
		// The cache is read before the remote check so that its token can be compared below.
		SsoAuthCache cache = SsoAuthCache.get(request.getSession());
		DataResult tokenResult = passportService.verifyToken(token, this.moduleCode);
		if (tokenResult.success()) {
			// Account data is queried only when there is no cache or the token differs. Repeated
			// requests with the same token cost one verify call and no account query.
			if (cache == null || !token.equals(cache.getToken())) {
				DataResult result = passportService.queryAccount(token);
				ResultUtil.assertSucResult(result);
				AccountInfo account = new AccountInfo();
				account.setUserId(result.getString("uid"));
				account.setName(result.getString("name"));
				cache = new SsoAuthCache(token, account);
				@SuppressWarnings("unchecked")
				List<ModuleInfo> mList = (List<ModuleInfo>) result.get("moudles");
				if (mList != null) {
					for (ModuleInfo mInfo : mList) {
						cache.putModule(mInfo);
					}
				}
				// Replaces any earlier cache, so menu trees loaded under the old token are dropped
				// and fetched again.
				SsoAuthCache.save(request.getSession(), cache);
			}
			SsoContext.setAccountInfo(cache.getAccount());
			return true;
		} else {
			logger.info("token is unvalid. result is {}", tokenResult);
			return false;
		}
	}

	/**
	 * @param token
	 *            token
	 * @return 权限是否有效
	 */
	protected boolean verifyPrivilege(String token) {
		SsoAuthCache cache = SsoAuthCache.get(request.getSession());
		// The cache is non-null here because verifyToken succeeded and either found or saved one.
		if (!cache.checkModule(this.moduleCode)) {
			return false;
		}
		SsoContext.setCurrentModule(cache.getModule(this.moduleCode));
		MenuTree menuTree = cache.getMenuTree(this.moduleCode);

		// Menus are fetched once per module per cache; later requests reuse the stored tree.
		if (menuTree == null) {// 未获取资源
			DataResult result = PassportClientHolder.getSsoClient().fetchMenus(token, this.moduleCode);
			ResultUtil.assertSucResult(result);
			String menus = result.getString("menus");
			// If the service returns no menus, the tree stays null, SsoContext gets null and the
			// next request fetches again.
			if (menus != null) { // 构建菜单树
				menuTree = MenuTreeUtils.buildTree(menus);
				cache.putMenuTree(menuTree, this.moduleCode);
			}
		}

		SsoContext.setMenuTree(menuTree);

		// 记录当前请求对应的菜单
		String actionKey = this.request.getRequestURI();
		MenuTreeNode menu = cache.getMenu(actionKey);
		if (menu != null) {
			SsoContext.setCurrentMenuNode(menu);
		}
		return true;

	}

	private StringBuffer getLoginUrl() {
		String host;
		if (isInnerModule()) {
			host = "";
		} else {
			host = PassportClientHolder.getLoginHost(this.moduleCode);
			if (host == null) {
				return null;
			}
		}

		// For the inner module this yields "/sso?source=", a path on the same server; callers
		// append the encoded return target.
		return new StringBuffer(host).append("/sso?").append("source=");
	}

	private boolean isInnerModule() {
		return StringUtils.equals(this.moduleCode, INNER_MODULE);
	}

}
