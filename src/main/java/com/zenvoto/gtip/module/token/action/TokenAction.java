/*
 * Serves an Ajax request by creating a new duplicate-submission token, storing it in the Struts
 * session map through TokenGenerator and sending it back as the success text.
 */
package com.zenvoto.gtip.module.token.action;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.module.token.support.TokenGenerator;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.Map;

import org.apache.struts2.ServletActionContext;

/**
 *  生成令牌Token
 */
public class TokenAction extends BaseAction {

	/**
	 * <pre>
	 * 生成令牌并保存到session中,以ajax方式返回令牌
	 * </pre>
	 */
	public String generateTokenAjax() {
		Map<String, Object> sessionMap = ServletActionContext.getContext().getSession();
		String token = TokenGenerator.getInstance().generate(sessionMap);
		AjaxSupport.sendSuccessText(null, token);
		// NONE means Struts renders no result, because the token has already been sent through
		// AjaxSupport.
		return NONE;
	}
}
