/*
 * Extends Spring's BeanCreationException, so throwing it during context setup stops the
 * application context from starting.
 */
package com.zenvoto.gtip.component.exception;

import org.springframework.beans.factory.BeanCreationException;

public class GtipAuthorizeException extends BeanCreationException {
    public GtipAuthorizeException(String msg) {
        super(msg);
    }
}
