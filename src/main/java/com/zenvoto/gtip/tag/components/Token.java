/*
 * Struts UI component that renders the token template as a hidden field. On each render it asks
 * TokenGenerator for a new token, handing it the current action session, and passes the field name
 * and value to the template.
 */
package com.zenvoto.gtip.tag.components;

import com.zenvoto.gtip.module.token.support.TokenGenerator;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;

/**
 * 功能：生成防重复提交的token(保存在session中)，使用 token 模板渲染为隐藏域
 *
 */
public class Token extends UIBean {

	private static final String TEMPLATE = "token";

	public Token(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	@Override
	protected void evaluateExtraParams() {
		super.evaluateExtraParams();
		// A token is generated on every render, so each form that includes this tag gets its own
		// value.
		String token = TokenGenerator.getInstance().generate(ActionContext.getContext().getSession());
		// The field name is always the TokenGenerator.SESSION_TOKEN constant; only the value
		// changes between renders.
		addParameter("name", TokenGenerator.SESSION_TOKEN);
		addParameter("nameValue", token);
	}
}
