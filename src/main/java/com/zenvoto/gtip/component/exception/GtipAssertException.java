/*
 * A runtime exception that carries two texts: the normal Throwable message and a separate assert
 * message from getAssertMessage. The Message-based constructors turn the Message into text through
 * Struts LocalizedTextUtil, using ConfigLoader's locale and the message parameters. They then
 * delegate to the matching String constructor and keep the Message for getAssertComposeMessage.
 */
package com.zenvoto.gtip.component.exception;

import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.Message;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

public class GtipAssertException extends RuntimeException {
    /**
     * May differ from getMessage(): when messageInfor is given, that becomes the Throwable message
     * and this holds the second text.
     */
    private String message;
    private Message composeMessage;

    public Message getAssertComposeMessage() {
        return composeMessage;
    }
    public String getAssertMessage() {
        return message;
    }

    public GtipAssertException(String message) {
        super(message);
        this.message = message;

    }

    public GtipAssertException(String messageInfor, String message) {
        super(messageInfor);
        this.message = message;
    }

    public GtipAssertException(String messageInfor, Throwable cause, String message) {
        super(messageInfor, cause);
        this.message = message;
    }

    /**
     * With only a cause, Throwable sets getMessage() to the cause's toString(), while the assert
     * message stays the given text.
     */
    public GtipAssertException(Throwable cause, String message) {
        super(cause);
        this.message = message;
    }

    /**
     * If no localized text exists for the key, the raw error-message key itself is returned, so
     * the exception always has some text.
     */
    private static String getText(Message message) {
        String text = LocalizedTextUtil.findDefaultText(message.getErrorMessage(), ConfigLoader.getLocale(), message.getParameterList().toArray());
        return text == null ? message.getErrorMessage() : text;
    }

    public GtipAssertException(Message composeMessage) {
        // getText runs inside this(), before composeMessage is set; a null Message fails there
        // with NullPointerException.
        this(getText(composeMessage));
        this.composeMessage = composeMessage;
    }

    public GtipAssertException(String messageInfor, Message composeMessage) {
        this(messageInfor, getText(composeMessage));
        this.composeMessage = composeMessage;
    }

    public GtipAssertException(String messageInfor, Throwable cause, Message composeMessage) {
        this(messageInfor, cause, getText(composeMessage));
        this.composeMessage = composeMessage;
    }

    public GtipAssertException(Throwable cause, Message composeMessage) {
        this(cause, getText(composeMessage));
        this.composeMessage = composeMessage;

    }

}
