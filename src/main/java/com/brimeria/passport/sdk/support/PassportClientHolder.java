/*
 * Holds process-wide, lazily filled state: one Dubbo reference to PassportService, the static
 * host, and a login host cache keyed by module code. The host getters go through getSsoClient.
 */
package com.brimeria.passport.sdk.support;

import com.brimeria.common.rsp.DataResult;
import com.brimeria.dubbo.support.DubboServiceRefer;
import com.brimeria.passport.sdk.intf.PassportService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PassportClientHolder {

	private static volatile PassportService ssoClient;
	private static String staticHost;
	private static Map<String, String> moduleLoginHost = new ConcurrentHashMap<>();
	
	public static PassportService getSsoClient() {
		// Double-checked locking on a volatile field, so the reference is created once even when
		// several threads call at the same time.
		if(ssoClient==null){
			synchronized(PassportClientHolder.class){
				if(ssoClient==null){
					ssoClient = DubboServiceRefer.refer(PassportService.class);
				}
			}
		}
		return ssoClient;
	}
	
	public static String getStaticHost(){
		// A failed result leaves this null, so the next call queries again.
		if(staticHost == null){
			DataResult result = PassportClientHolder.getSsoClient().getStaticHost();
			if(result.success()){
				staticHost = result.getString("staticHost");
			}
		}
		return staticHost;
	}
	
	public static String getLoginHost(String moduleCode){
		String host = moduleLoginHost.get(moduleCode);
		if(host == null){
			DataResult result = PassportClientHolder.getSsoClient().getLoginHost(moduleCode);
			if(result.success()){
				host = result.getString("loginHost");
				// Only non-null hosts are cached. Failures and null hosts are queried again on
				// later calls, and concurrent callers may each query.
				if(result.getString("loginHost") != null){
					moduleLoginHost.put(moduleCode, host);
				}
			}
		}
		return host;
	}
}
