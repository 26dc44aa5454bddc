/*
 * Declares the remote passport operations this SDK calls: token verification, menus, account
 * lookup, and the login and static host addresses.
 */
package com.brimeria.passport.sdk.intf;

import com.brimeria.common.rsp.DataResult;

public interface PassportService {

	public DataResult verifyToken(String token, String moduleCode);
	
	public DataResult fetchMenus(String token, String moduleCode);
	
	public DataResult queryAccount(String token);

	public DataResult getLoginHost(String moduleCode);
	
	public DataResult getStaticHost();
}
