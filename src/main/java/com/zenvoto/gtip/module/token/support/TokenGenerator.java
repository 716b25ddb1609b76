/*
 * Singleton that creates a random token and stores it in a session map under session_token, where
 * TokenInterceptor checks it.
 */
package com.zenvoto.gtip.module.token.support;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

/**
 * <pre>
 * Token生成器，Token保存在Session中
 * </pre>
 */
public class TokenGenerator {

	public static final String SESSION_TOKEN = "session_token";

	private static final Random random = new SecureRandom();

	private static final TokenGenerator tokenGenerator = new TokenGenerator();

	public static TokenGenerator getInstance() {
		return tokenGenerator;
	}

	public String generate(Map<String, Object> sessionMap) {
		String token = String.valueOf(random.nextLong());
		// This overwrites any earlier token, so only the most recently issued one passes the
		// check.
		sessionMap.put(SESSION_TOKEN, token);
		return token;
	}
}
