/*
 * Handles login and logout, letting every LoginCallback class that GtipClassFinder reports take
 * part. The callbacks are instantiated once, sorted with Spring's OrderComparator and kept in a
 * static list shared by all instances. Each entry method calls initLoginCallback first, so the
 * list exists before beforeLoginReturn or beforeLogoutReturn walks it.
 */
package com.zenvoto.gtip.module.rbac.action;

import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.exception.GtipAssertException;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.LoginCallback;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.util.ClassUtils;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.UrlSupport;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.struts2.ServletActionContext;
import org.springframework.core.OrderComparator;
import org.springframework.util.StringUtils;

/**
 * 登录验证模块
 * 
 * <p>
 * 验证登录和注销管理，
 */
@Action
public final class LoginAction extends UrlSupport {
	/* 获取所有该类 */
	private GtipClassFinder gtipClassFinder;
	/**
	 * <pre>
	 * 本地缓存登录回调实体类
	 * 持久化实例
	 * </pre>
	 */
	private static volatile List<LoginCallback> loginCallbackList;

	@Resource
	public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
		this.gtipClassFinder = gtipClassFinder;
	}

	/**
	 * The list is built only while the static field is null, so later requests reuse the same
	 * callback instances; gtipClassFinder must already be injected.
	 */
	private void initLoginCallback() {
		if (loginCallbackList == null) {
			List<Class<? extends LoginCallback>> loginCallbackClassList = gtipClassFinder
					.findSubClass(LoginCallback.class);
			List<LoginCallback> callbackList = ClassUtils.initializeClass(loginCallbackClassList);
			Collections.sort(callbackList, OrderComparator.INSTANCE);
			loginCallbackList = callbackList;
		}
	}
	/* 登录表单提交的用户 */
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String login() {
		return login(user);
	}

	/**
	 * 登录验证
	 */
	public String login(User user) {
		this.initLoginCallback();
		if (user == null) {
			return "input";
		}
		String username = user.getUsername();
		Asserts.assertTrue(StringUtils.hasText(username),Message.createMessage("login.user.username.empty"));

		String password = user.getPassword();
		Asserts.assertTrue(StringUtils.hasText(password),Message.createMessage("login.user.password.empty"));

		try {
			// User.login replaces the local user with the one it returns. A GtipAssertException
			// becomes an action error and sends the form back as input.
			user = User.login(username, password);
		} catch (GtipAssertException e) {
			String message = e.getAssertMessage();
			this.addActionError(message);
			return "input";
		}
		// A callback result other than null or "none" ends the login here, before anything is put
		// in the session.
		String postValue = this.beforeLoginReturn(user);
		if (StringUtils.hasText(postValue)) {
			return postValue;
		}
		Map<String, Object> session = ServletActionContext.getContext()
				.getSession();
		session.put(User.CURRENT_LOGIN_USER, user);
		// The session id is renewed after the user is stored, so an id handed out before login
		// does not carry on as the logged-in session.
		ServletActionContext.getRequest().changeSessionId();
		this.saveOperationLog("login.success", getText("login.success"), null);
		return "login";
	}

	protected String beforeLoginReturn(User user) {
		// Callbacks run in sorted order, and the first one returning a non-null value other than
		// "none" wins; later callbacks are not called.
		for (LoginCallback loginCallback : loginCallbackList) {
			String result = loginCallback.loginCallback(user, this);
			if (result != null && result.equals("none") == false) {
				return result;
			}
		}
		return null;
	}

	public String logout() {
		this.initLoginCallback();
		// The logout entry is logged before the user is removed from the session, and the
		// callbacks run only after the removal.
		this.saveOperationLog("logout.success", getText("logout.success"), null);
		Map<String, Object> session = ServletActionContext.getContext().getSession();
		session.remove(User.CURRENT_LOGIN_USER);
		this.beforeLogoutReturn();
		return "logout";
	}
	
	protected void beforeLogoutReturn(){
		for(LoginCallback loginCallback:loginCallbackList){
			loginCallback.logoutCallback(this);
		}
	}
}
