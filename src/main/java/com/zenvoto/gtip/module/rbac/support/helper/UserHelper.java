package com.zenvoto.gtip.module.rbac.support.helper;

import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.helper.ResourceHelper;
import com.zenvoto.gtip.persistence.domain.Resourceable;

import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;

/**
 * 
 * @ClassName: 获取用户信息的工具类 
 * @Description: 获取当前用户等信息
 *
 */
public class UserHelper {

	/**
	 * get current user
	 * @Title: getCurrentLoginUser 
	 * @return User 当前登陆账户
	 */
	public static User getCurrentLoginUser() {
		Map<String, Object> map = ServletActionContext.getContext().getSession();
		// Returns null when the session has no entry under this key, that is, when nobody is
		// logged in.
		return (User) map.get(User.CURRENT_LOGIN_USER);
	}

	/**
	 * 
	 * @Title: getUniqueResource 
	 * @Description: 根据账户获取唯一资源
	 * @param <T>
	 * @param resourceClass
	 * @return T
	 */
	public static <T extends Resourceable> T getUniqueResource(Class<T> resourceClass) {
		List<T> list = getResource(resourceClass);
		// An empty list gives null. With several resources, the first in ResourceHelper's list
		// order is returned.
		return list.isEmpty() ? null : list.iterator().next();
	}

	/**
	 * 根据账户获取资源
	 * @Title: getResource 
	 * @param resourceClass resourceClass extends Resourceable
	 * @return List<T> 指定账户拥有的资源
	 */
	public static <T extends Resourceable> List<T> getResource(Class<? extends T> resourceClass) {
		// The user may be null outside a login. It is passed on to ResourceHelper unchanged.
		User loginUser = getCurrentLoginUser();
		return ResourceHelper.getResource(loginUser, resourceClass);
	}
}
