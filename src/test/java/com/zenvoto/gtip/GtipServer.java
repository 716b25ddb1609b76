/*
 * Runs the web app in embedded Jetty for tests. baseUrl starts one shared server per JVM, after
 * dropping and recreating the gtip_test MySQL database. start copies the main and test webapp
 * directories into a fresh directory and serves it with JSP enabled. execute and queryValue give
 * tests direct SQL access to the same database. startChild launches the server through main in a
 * separate JVM whose classpath starts with a chosen entry, and polls until the server answers.
 */
package com.zenvoto.gtip;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用：在嵌入的Jetty中运行src/main/webapp(测试配置在classpath最前)，每次测试运行只启动一次，启动前清空测试库
 */
public final class GtipServer {

    private static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/gtip_test";

    /**
     * Stays null until the first call; the synchronized method lets concurrent callers start the
     * server only once.
     */
    private static String baseUrl;

    private GtipServer() {
    }

    public static synchronized String baseUrl() throws Exception {
        if (baseUrl == null) {
            // The database is recreated before the server starts, so the app builds its schema on
            // an empty database.
            execute("drop database if exists gtip_test", "create database gtip_test default character set utf8mb4");
            int port = freePort();
            start(port, new File("target/test-webapp"));
            baseUrl = "http://localhost:" + port;
        }
        return baseUrl;
    }

    public static int freePort() throws Exception {
        // Port 0 asks the OS for a free port, which is read and then released for Jetty to bind.
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    static Server start(int port, File webappDir) throws Exception {
        // The test webapp is copied last, so its files overwrite main files that have the same
        // path.
        FileUtils.deleteDirectory(webappDir);
        FileUtils.copyDirectory(new File("src/main/webapp"), webappDir);
        FileUtils.copyDirectory(new File("src/test/webapp"), webappDir); // 测试用的页面
        Server server = new Server(port);
        WebAppContext context = new WebAppContext(webappDir.getPath(), "/");
        // Parent-first loading lets the test classpath, including its config, take precedence over
        // the webapp's own classes.
        context.setParentLoaderPriority(true);
        // struts-tags等TLD所在的jar
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts2-core-[^/]*\\.jar$");
        context.addBean(new JspStarter(context));
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * JSP支持：启动时初始化jasper(classpath中的jar提供TLD，如struts-tags)
     */
    private static class JspStarter extends AbstractLifeCycle implements ServletContextHandler.ServletContainerInitializerCaller {
        private final WebAppContext context;

        JspStarter(WebAppContext context) {
            this.context = context;
            // Jasper reads its JarScanner from this context attribute, so it must be set before
            // Jasper initializes.
            context.setAttribute("org.apache.tomcat.JarScanner", new StandardJarScanner());
        }

        @Override
        protected void doStart() throws Exception {
            // The context starts this bean along with itself, so Jasper is initialized with the
            // context's ServletContext.
            new JettyJasperInitializer().onStartup(null, context.getServletContext());
            super.doStart();
        }
    }

    /**
     * 以测试库执行SQL
     */
    public static void execute(String... sqls) throws Exception {
        // Opens a new connection for each call, and closing it in finally also releases the
        // statement.
        Connection connection = DriverManager.getConnection(DB_URL, "gtip", "gtip");
        try {
            Statement statement = connection.createStatement();
            for (String sql : sqls) {
                statement.execute(sql);
            }
        } finally {
            connection.close();
        }
    }

    /**
     * 查询测试库，返回第一行第一列
     */
    public static String queryValue(String sql) throws Exception {
        Connection connection = DriverManager.getConnection(DB_URL, "gtip", "gtip");
        try {
            ResultSet resultSet = connection.createStatement().executeQuery(sql);
            // Returns null when the query yields no rows.
            return resultSet.next() ? resultSet.getString(1) : null;
        } finally {
            connection.close();
        }
    }

    /**
     * 在另一个JVM中启动，classpath以firstEntry(其中的config.properties为根配置)开头，返回已可访问的进程
     */
    public static Process startChild(File firstEntry, int port, String webappDir) throws Exception {
        // firstEntry is placed ahead of the current classpath, so its config.properties is found
        // first.
        String classpath = firstEntry.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path");
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // The gtip.jvm.flags system property must be set, or this line throws
        // NullPointerException; its value is split on single spaces.
        command.addAll(Arrays.asList(System.getProperty("gtip.jvm.flags").split(" "))); // pom.xml的jvm.flags
        command.addAll(Arrays.asList("-cp", classpath, GtipServer.class.getName(), String.valueOf(port), webappDir));
        // Child output goes to webappDir + ".log", the file named in the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(webappDir + ".log")).start();
        // Waits at most 240 × 500 ms, which is 120 s.
        for (int i = 0; i < 240; i++) {
            Thread.sleep(500);
            try {
                // Any HTTP response counts as started, even an error, because request does not
                // throw on status codes; only ConnectException means the server is not yet
                // listening.
                new Browser("http://localhost:" + port).get("/");
                return process;
            } catch (java.net.ConnectException notYetStarted) {
            }
        }
        process.destroy();
        throw new IllegalStateException("启动失败，见" + webappDir + ".log");
    }

    /**
     * 启动并等待：java GtipServer port webappDir
     */
    public static void main(String[] args) throws Exception {
        // join blocks until the server stops.
        start(Integer.parseInt(args[0]), new File(args[1])).join();
    }
}
