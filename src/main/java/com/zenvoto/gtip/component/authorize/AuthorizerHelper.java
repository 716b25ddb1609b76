/*
 * Encrypts the string from the native Authorizer.r() with the default SingleCipher and returns it
 * as lower-case hex. It returns null on Linux or when r() gives null.
 */
package com.zenvoto.gtip.component.authorize;

import com.zenvoto.gtip.component.security.SingleCipher;
import com.zenvoto.gtip.util.OSUtils;

import org.apache.commons.codec.binary.Hex;

public class AuthorizerHelper {
    public static String generateProjectAuthorizeInfor() throws Exception {
        if (OSUtils.isLinux()) return null;
        String hc = Authorizer.r();
        if (hc == null) return null;
        // Hex encoding doubles the length, giving two characters per encrypted byte.
        byte[] bys = SingleCipher.getDefaultCipher().encrypt(hc.getBytes("UTF-8"));
        return Hex.encodeHexString(bys);
    }
}
