/*
 * Renders the page's own FreeMarker template to a string, then renders a dashboard frame and
 * writes the frame with the page output inserted at its first "<!-- main content -->" marker.
 * SsoContext.isNoSso(), which PassportInterceptor sets for each request, decides which frame is
 * used. The SSO frame gets its data from SsoContext and the session's SsoAuthCache: hosts, current
 * module, account, sibling modules, menu tree and breadcrumb. The no-SSO frame gets only the
 * static host.
 */
package com.brimeria.passport.sdk.spring;

import com.brimeria.passport.sdk.SsoAuthCache;
import com.brimeria.passport.sdk.SsoContext;
import com.brimeria.passport.sdk.bean.ModuleInfo;
import com.brimeria.passport.sdk.menu.Menu;
import com.brimeria.passport.sdk.menu.MenuTree;
import com.brimeria.passport.sdk.menu.MenuTreeNode;
import com.brimeria.passport.sdk.support.PassportClientHolder;

import freemarker.cache.ClassTemplateLoader;
import freemarker.ext.servlet.HttpRequestHashModel;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.view.freemarker.FreeMarkerView;

public class DashboardView extends FreeMarkerView {

	private final String dashboardViewPath = "DashboardView.html";

	private final String dashboardNoSsoViewPath = "DashboardNoSsoView.html";

	private Configuration config;
	
	public DashboardView(){
		// This configuration is separate from the one Spring uses for page templates. A base path
		// of "" makes the frame template names resolve relative to this class's package on the
		// classpath.
		config = new Configuration();
		config.setTemplateLoader(new ClassTemplateLoader(DashboardView.class,""));
	}
	
	@Override
	protected void processTemplate(Template template, SimpleHash model, HttpServletResponse response) throws IOException,
	        TemplateException {
		// The page is rendered into a buffer first, so its text can be embedded in the frame
		// instead of being written straight to the response.
		StringWriter out = new StringWriter();
		template.process(model, out);
		
		// Recovers the servlet request from the "Request" entry of the model, because the frame
		// data is read from the session.
		HttpRequestHashModel templateModel = (HttpRequestHashModel) model.get("Request");
		HttpServletRequest request = templateModel.getRequest(); 
		StringWriter dashOut = new StringWriter();
		if(SsoContext.isNoSso()){
			// Reuses the page template's locale and reads the frame as UTF-8.
			Template dashTmpl = config.getTemplate(dashboardNoSsoViewPath,template.getLocale(),"UTF-8");
			processDashbordNoSsoTmplate(dashTmpl,request, dashOut);
		} else{
			Template dashTmpl = config.getTemplate(dashboardViewPath,template.getLocale(),"UTF-8");  
			processDashbordTmplate(dashTmpl, request, dashOut);
		}
		
		// Only the first marker is replaced. If the frame has no marker, the frame is written
		// without the page content.
		String finalText = StringUtils.replaceOnce(dashOut.toString(), "<!-- main content -->", out.toString());
		response.getWriter().write(finalText);
		response.getWriter().flush();
	}
	
	@Override
	protected void exposeHelpers(@SuppressWarnings("rawtypes") Map model, HttpServletRequest request) throws Exception 
	{
	    // Sets the attribute before delegating to the parent, so it is already on the request when
	    // the model is built.
	    request.setAttribute("uri", request.getRequestURI());
	    super.exposeHelpers(model, request);
	}
	

    /**
     * Builds the root map for the SSO frame and renders it into out. Only staticHost is always
     * present; every other key can be missing or null.
     */
    protected void processDashbordTmplate(Template template, HttpServletRequest request, Writer out){
        Map<String, Object> rootMap = new HashMap<>();
        rootMap.put("staticHost", PassportClientHolder.getStaticHost());
        
        ModuleInfo curModule = SsoContext.getCurrentModule();
        SsoAuthCache authCache = SsoAuthCache.get(request.getSession());
        // loginHost, module, account and modules are added only when both the session cache and
        // the current module exist.
        if(authCache!=null && curModule != null){
        	rootMap.put("loginHost", PassportClientHolder.getLoginHost(curModule.getCode()));
        	rootMap.put("module", curModule);
        	rootMap.put("account", authCache.getAccount());
        	List<ModuleInfo> allModules = authCache.getModules();
        	if(allModules != null){
        		List<ModuleInfo> modules = new ArrayList<>();
        		for(ModuleInfo module : allModules){
        			// Keeps only visible modules other than the current one, compared by code. For
        			// example, with modules [A, B(hidden), C] and current A, this gives [C].
        			if(!module.isHidden() && !module.getCode().equals(curModule.getCode())){
        				modules.add(module);
        			}
        		}
        		rootMap.put("modules", modules);
        	}
        }
        
        MenuTree menuTree = SsoContext.getMenuTree();
        // The value is null when no menu tree is set.
        rootMap.put("menus", menuTree == null? null : menuTree.getTreeRoot());
        
        MenuTreeNode currentMenuNode =  SsoContext.getCurrentMenuNode();
        if(currentMenuNode != null){
        	rootMap.put("curMenu", currentMenuNode.getMenu());
        	List<Menu> nav = new ArrayList<>();
        	MenuTreeNode node = currentMenuNode;
        	// Walks up and prepends each menu, stopping at the node with no parent, so the root's
        	// own menu is left out. For example, root→A→B with B current gives nav [A, B].
        	while(node.getParent() != null){
        		nav.add(0,node.getMenu());
        		node = node.getParent();
        	}
        	rootMap.put("nav", nav);
        }
        try {
	        template.process(rootMap, out);
        } catch (TemplateException | IOException e) {
        	// Template and IO errors are rethrown unchecked, because this method declares no
        	// checked exceptions.
        	throw new RuntimeException(e);
        }
    }

    /**
     * The no-SSO frame receives only the static host.
     */
    protected void processDashbordNoSsoTmplate(Template template, HttpServletRequest request, Writer out) {
        Map<String, Object> rootMap = new HashMap<>();
        rootMap.put("staticHost", PassportClientHolder.getStaticHost());
        try {
            template.process(rootMap, out);
        } catch (TemplateException | IOException e) {
            throw new RuntimeException(e);
        }
    }
}
