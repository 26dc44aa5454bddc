/*
 * Spring MVC interceptor that decides, for each handler method, whether the passport token check
 * runs. It records that decision in SsoContext and delegates the check to PassportTokenProcessor,
 * whose result decides whether the request continues. SsoContext is cleared at the start and at
 * completion, so thread-bound state does not carry over between requests. If no module code is
 * available, every request passes through unchecked.
 */
package com.brimeria.passport.sdk.spring;

import com.brimeria.passport.sdk.SsoAnnos;
import com.brimeria.passport.sdk.SsoContext;
import com.brimeria.passport.sdk.core.PassportTokenProcessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class PassportInterceptor extends HandlerInterceptorAdapter {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	private String moduleCode;
	private Boolean enableDefaultTokenCheck = true;

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	// 默认为true,一个请求必须包含@NoSsoAuth属性才能免去Token认证
	// 设置为false,除非一个请求包含@UseSsoAuth属性,才进行Token认证,相等于免去Token认证
	public void setEnableDefaultTokenCheck(boolean enableDefaultTokenCheck) {
		this.enableDefaultTokenCheck = enableDefaultTokenCheck;
	}

	/**
	 * Hook for subclasses that need to pick the module code per request. By default it returns the
	 * configured value.
	 */
	protected String getModouleCode(HttpServletRequest request, HttpServletResponse response, Object handler) {
		return moduleCode;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Cleared first, because a pooled thread may still hold the previous request's context.
		SsoContext.clear();
		String module = getModouleCode(request, response, handler);
		if (module == null) {
			logger.warn("PassportInterceptor is used but 'moduleCode' is not set. The interceptor will do nothing.");
			return true;
		}
		
		// Handlers that are not controller methods pass without a check and without setting the
		// no-SSO flag.
		if (handler != null && handler instanceof HandlerMethod) {
			HandlerMethod handleMethod = (HandlerMethod) handler;
			
			boolean noSsoAuth = false;
			// An annotation on either the method or its class is enough.
			if (enableDefaultTokenCheck) {
				noSsoAuth =
				        handleMethod.getMethod().isAnnotationPresent(SsoAnnos.NoSsoAuth.class)
				                || handleMethod.getBeanType().isAnnotationPresent(SsoAnnos.NoSsoAuth.class);
			} else { // default is no token check
				noSsoAuth =
				        !(handleMethod.getMethod().isAnnotationPresent(SsoAnnos.UseSsoAuth.class) ||
				        		handleMethod.getBeanType().isAnnotationPresent(SsoAnnos.UseSsoAuth.class));
			}
			// The flag is set before returning, so views such as DashboardView can choose the
			// matching frame.
			SsoContext.setNoSsoFlag(noSsoAuth);
			if(noSsoAuth) return true;
			
			PassportTokenProcessor validator = new PassportTokenProcessor(module, request, response);
			// Returns false to stop the chain when validation fails. A new processor is built for
			// each request.
			return validator.process();
		} else {
			return true;
		}

	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
	        throws Exception {
		SsoContext.clear();
	}

}
