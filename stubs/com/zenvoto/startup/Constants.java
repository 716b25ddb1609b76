/*
 * Stand-in for the constants of the launcher (a host program outside this project) that restarts gtip.
 * SystemRestartAction reads HOST and LISTEN_PORT by reflection; they point at this machine, and the system
 * properties gtip.launcher.host and gtip.launcher.port may change them.
 */
package com.zenvoto.startup;

public class Constants {

    public static String HOST = System.getProperty("gtip.launcher.host", "127.0.0.1");

    public static int LISTEN_PORT = Integer.getInteger("gtip.launcher.port", 18099);
}
