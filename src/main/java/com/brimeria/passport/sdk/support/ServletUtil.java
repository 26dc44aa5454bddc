/*
 * Offers small servlet helpers: one writes a cookie with a path and a lifetime, one reads a
 * cookie's value or gives null when the request lacks that cookie, and one tells XMLHttpRequest
 * calls apart by their X-Requested-With header.
 */
package com.brimeria.passport.sdk.support;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.WebUtils;

public abstract class ServletUtil {

	public static void writeCookie(HttpServletResponse response, String name, String value, String path, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath(path);
		// Under the Servlet API, a maxAge of 0 makes the browser delete the cookie, and a negative
		// value keeps it only for the browser session.
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
	}

	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie cookie = WebUtils.getCookie(request, name);
		return cookie == null ? null : cookie.getValue();
	}

	public static boolean isAjax(HttpServletRequest request) {
		return "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
	}
}
