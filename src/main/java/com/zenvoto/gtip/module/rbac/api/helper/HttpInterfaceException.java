/*
 * Unchecked exception raised by the HTTP helper when a remote reply is an error or cannot be read;
 * it only adds the four usual constructors.
 */
package com.zenvoto.gtip.module.rbac.api.helper;

/**
 * 代表Uag服务接口异常
 */
public class HttpInterfaceException extends RuntimeException {

    public HttpInterfaceException() {
    }

    public HttpInterfaceException(String message) {
        super(message);
    }

    public HttpInterfaceException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpInterfaceException(Throwable cause) {
        super(cause);
    }
}
