/*
 * Tag component that renders its body only when a user is logged in and that user is a sys user;
 * with no logged-in user the body is skipped.
 */
package com.zenvoto.gtip.tag.components;

import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import org.apache.struts2.components.Component;

/**
 * 如果是超级管理员，则执行栈内逻辑
 *
 */
public class SysRequired extends Component {

	public SysRequired(ValueStack stack) {
		super(stack);
	}

	@Override
	public boolean start(Writer writer) {

		User currentUser = UserHelper.getCurrentLoginUser();
		if (currentUser == null) {
			return false;
		}
		return currentUser.isSysUser();
	}

}
