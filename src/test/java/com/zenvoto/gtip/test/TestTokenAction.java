/*
 * submit only runs when @Token accepts the session token; it sets the message 已提交 and answers with
 * AJAX_RESULT.
 */
package com.zenvoto.gtip.test;

import com.zenvoto.gtip.module.token.support.Token;
import com.zenvoto.gtip.web.support.BaseAction;

/**
 * 测试用：程序自己的防重复提交的方法
 */
public class TestTokenAction extends BaseAction {

    @Token
    public String submit() {
        setMessage("已提交");
        return AJAX_RESULT;
    }
}
