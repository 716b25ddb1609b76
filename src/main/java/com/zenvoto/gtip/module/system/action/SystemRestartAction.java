/*
 * Asks an external launcher to restart the application by sending the text "restart" over a TCP
 * socket. The host and port are read by reflection from static fields of a startup constants class
 * loaded by name. If that class is absent, or nothing accepts a connection at that host and port,
 * the action returns fail with an error message.
 */
package com.zenvoto.gtip.module.system.action;

import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;

/**
 * 重新启动系统
 */
@Action
public class SystemRestartAction extends BaseAction
{

    public String restart()
            throws Exception
    {
        Class<?> tomcatStartupConstantClass = null;
        try
        {
            tomcatStartupConstantClass = Class.forName("com.zenvoto.startup.Constants");
        }
        catch (ClassNotFoundException e)
        {
            setError("没有相关自动启动类");
            return "fail";
        }

        Field listenPortField = tomcatStartupConstantClass.getDeclaredField("LISTEN_PORT");
        // getInt(null) reads a static field; reflection throws if the field is not static or not
        // int-compatible.
        int listenPort = listenPortField.getInt(null);

        Field hostField = tomcatStartupConstantClass.getDeclaredField("HOST");
        String host = hostField.get(null).toString();
        // The probe opens and closes its own connection, so the launcher sees two connections: an
        // empty one from the probe, then the one carrying the command.
        if (!isPortAccessible(host, listenPort))
        {
            setError("指定主机和端口不能被访问:" + host + "," + listenPort);
            return "fail";
        }

        Socket socket = new Socket(host, listenPort);
        OutputStream outputStream = socket.getOutputStream();
        outputStream.write("restart".getBytes("UTF-8"));
        outputStream.close();
        setMessage("操作成功");
        return "success";
    }

    private static boolean isPortAccessible(String host, int port)
    {
        Socket socket = null;

        try
        {
            socket = new Socket(host, port);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException ignore)
                {

                }
            }
        }
    }
}
