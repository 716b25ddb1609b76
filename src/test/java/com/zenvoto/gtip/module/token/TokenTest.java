/*
 * Checks that the @Token method TestTokenAction.submit, at /test/submit.action, accepts a session
 * token only once. The token is taken either from the hidden session_token field of a page or from
 * the JSON of generateTokenAjax. The first submit passes; a replay is refused, either as a page
 * message or as JSON "bool":false when ajax=1 is sent.
 */
package com.zenvoto.gtip.module.token;

import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.Browser;
import com.zenvoto.gtip.GtipServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * 防重复提交：带@Token的方法只接受一次session中的令牌
 */
public class TokenTest {

    /**
     * The token is an integer that may be negative, captured from the hidden input's value.
     */
    private static final Pattern TOKEN = Pattern.compile("name=\"session_token\" value=\"(-?\\d+)\"");

    @Test
    public void tokenFromThePageIsAcceptedOnceAndItsReplayRefused() throws Exception {
        Browser browser = new Browser(GtipServer.baseUrl());
        Matcher matcher = TOKEN.matcher(browser.get("/test/tokenPage.action"));
        assertTrue(matcher.find());
        String token = matcher.group(1);
        assertTrue(browser.post("/test/submit.action", "session_token", token).contains("已提交"));
        assertTrue(browser.post("/test/submit.action", "session_token", token).contains("请不要重复提交"));
    }

    @Test
    public void tokenFromTheAjaxCallIsAcceptedOnce() throws Exception {
        Browser browser = new Browser(GtipServer.baseUrl());
        String json = browser.get("/token_generateTokenAjax.action");
        // The .* on both sides make replaceAll keep only the captured result digits; if nothing
        // matches, the JSON comes back unchanged and the submit would fail.
        String token = json.replaceAll(".*\"result\":\"(-?\\d+)\".*", "$1");
        assertTrue(browser.post("/test/submit.action", "session_token", token).contains("已提交"));
        assertTrue(browser.post("/test/submit.action?ajax=1", "session_token", token).contains("\"bool\":false"));
    }
}
