package com.zenvoto.gtip.module.rbac;

import com.zenvoto.gtip.module.rbac.action.LoginAction;
import com.zenvoto.gtip.module.rbac.domain.User;

/**
 * Implementations are found by class scan and run in order. Login stops on a non-null result other
 * than "none".
 */
public interface LoginCallback {
	/**
	 * 当登录时的回调函数
	 * @param user 当前登录用户
	 * @param loginAction 当前方法执行的{@link LoginAction}
	 * @return 登录result
	 */
	public String loginCallback(User user,LoginAction loginAction);
	/**
	 * 当注销时的回调函数
	 */
	public void logoutCallback(LoginAction loginAction);
}
