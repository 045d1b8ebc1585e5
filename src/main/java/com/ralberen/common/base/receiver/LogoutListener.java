/*
 * Callback that LogoutReceiver calls to log out the current account.
 */
package com.ralberen.common.base.receiver;

public interface LogoutListener {

	/** 注销,登出*/
	void logoutAccount();

}
