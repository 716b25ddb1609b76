/*
 * Turns a constraint's message template into display text. A template wrapped in braces is
 * unwrapped to a key, and the key is looked up as localized text. The constraint's attributes are
 * then substituted into the result. The two-argument form uses the locale from ConfigLoader.
 */
package com.zenvoto.gtip.persistence.validate;

import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.util.StringUtils;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.util.Locale;

/**
 * 模块校验消息插值器
 *
 */
public class MessageInterpolator implements javax.validation.MessageInterpolator {

	@Override
	public String interpolate(String messageTemplate, Context context) {
		return interpolate(messageTemplate, context, ConfigLoader.getLocale());
	}

	@Override
	public String interpolate(String messageTemplate, Context context, Locale locale) {

		// A template is unwrapped only when it both starts with '{' and ends with '}', so "{a.b}"
		// becomes the key "a.b".
		if (messageTemplate.charAt(0) == '{' && messageTemplate.charAt(messageTemplate.length() - 1) == '}') {
			messageTemplate = messageTemplate.substring(1, messageTemplate.length() - 1);
		}

		String message = LocalizedTextUtil.findDefaultText(messageTemplate, locale);
		// When no localized text exists for the key, the key itself becomes the message.
		message = message == null ? messageTemplate : message;

		message = StringUtils.replaceQuoteParam(message, context.getConstraintDescriptor().getAttributes());

		return message;
	}
}
