/*
 * Reports whether the JVM's os.name property names Linux.
 */
package com.zenvoto.gtip.util;

public class OSUtils {

    /**
     * 当前操作系统是否为linux
     *
     * @return 是linux时为true
     */
    public static boolean isLinux() {
        String osName = System.getProperty("os.name");
        // The null check covers a missing property, and lower-casing lets values such as "Linux"
        // match.
        return osName != null && osName.toLowerCase().contains("linux");
    }
}
