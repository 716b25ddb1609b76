/*
 * Checks for a licence resource on the classpath and stops startup by throwing
 * GtipAuthorizeException. The exception message is the fixed failure text plus a short code for
 * the step that failed. GtipAuthorizeCompoment calls authorize during context setup.
 */
package com.zenvoto.gtip.component.authorize;

import com.zenvoto.gtip.component.exception.GtipAuthorizeException;
import com.zenvoto.gtip.component.security.DoubleCipher;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

import org.apache.struts2.util.ClassLoaderUtils;

public final class Authorizer {

    /**
     * Resource name, resolved through Struts ClassLoaderUtils relative to Authorizer's class
     * loaders.
     */
    public static final String license = ".license";

    private static final String FAIL = "未经授权不得使用本产品!";

    public static void authorize() {
        InputStream inputStream = readLicence();
        // A missing resource gives the suffix "NOTFOUND"; read errors give "IO".
        if (inputStream == null) throw new GtipAuthorizeException(FAIL + "NOTFOUND");
        try {
            if (inputStream.available() != -2)
                throw new GtipAuthorizeException(FAIL + "N2");
        } catch (IOException e) {
            throw new GtipAuthorizeException(FAIL + "IO");
        }
    }

    private static InputStream readLicence() {
        return ClassLoaderUtils.getResourceAsStream(license, Authorizer.class);
    }

    private static Key getPublicKey() {
        return DoubleCipher.getDefaultDoubleCipher().getPublicKey();
    }

    /**
     * Implemented in native code, outside Java; AuthorizerHelper encrypts its result.
     */
    native static String r();
}
