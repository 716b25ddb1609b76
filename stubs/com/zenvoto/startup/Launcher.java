/*
 * Stand-in for the launcher (a host program outside this project) that restarts gtip on command.
 * It listens on Constants.HOST:LISTEN_PORT and logs each command it is sent; it restarts nothing.
 * Start it beside the program: java -cp target/classes com.zenvoto.startup.Launcher
 */
package com.zenvoto.startup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Launcher {

    public static void main(String[] args) throws Exception {
        ServerSocket serverSocket = new ServerSocket(Constants.LISTEN_PORT, 50, InetAddress.getByName(Constants.HOST));
        System.out.println("launcher listening on " + Constants.HOST + ":" + Constants.LISTEN_PORT);
        while (true) {
            Socket socket = serverSocket.accept();
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream command = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    command.write(buffer, 0, n);
                }
                if (command.size() > 0) {
                    System.out.println("launcher received: " + command.toString("UTF-8"));
                }
            } finally {
                socket.close();
            }
        }
    }
}
