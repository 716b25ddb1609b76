/*
 * An HTTP client that tests use against the running web app. It keeps the JSESSIONID cookie,
 * records the status and Location of the last response, and returns bodies as text with HTML
 * entities unescaped. get, post and upload all go through request, which never follows redirects,
 * so callers such as login act on a 302 themselves. sys and addUser return browsers already logged
 * in, either as the system user or as a newly added child user.
 */
package com.zenvoto.gtip;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 测试用的浏览器：保持自己的会话cookie，不自动跟随重定向，返回的页面中字符实体已还原
 */
public class Browser {

    private final String baseUrl;
    /**
     * Holds only the name=value part of the last JSESSIONID Set-Cookie, and is sent back on every
     * request.
     */
    public String sessionCookie;
    /**
     * Both this field and location are overwritten by every request, so they describe only the
     * latest response.
     */
    public int status;
    public String location;

    public Browser(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * 登录，返回登录后的页面(成功时为重定向后的主页)
     */
    public String login(String username, String password) throws Exception {
        String page = post("/login.action", "user.username", username, "user.password", password);
        // A successful login answers 302, so the browser fetches the main page itself; a failed
        // login returns the login page as it is.
        return status == 302 ? get("/admin/main.action") : page;
    }

    /**
     * 系统用户gtip_admin当天的密码：hex(DESede(projectCode + gtip_admin + yyyy-MM-dd))
     */
    public static String sysPassword() throws Exception {
        // The password changes with the local date, so a value computed before midnight fails
        // after it.
        String source = "gtip-test" + "gtip_admin" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        return org.bouncycastle.util.encoders.Hex.toHexString(
                com.zenvoto.gtip.component.security.SingleCipher.getDefaultCipher().encrypt(source.getBytes("UTF-8")));
    }

    /**
     * 添加一个可创建用户的下级用户(姓名同用户名，密码secret1)，返回以其登录的浏览器
     */
    public Browser addUser(String username) throws Exception {
        // Setting createFlag to true allows the new user to add users of its own, which the tests
        // rely on for nested users.
        String page = post("/admin/user_add.action", "user.username", username, "user.name", username,
                "user.password", "secret1", "user.createFlag", "true");
        // Throws with the whole page as the message, so a failed add is visible in the test
        // report.
        if (!page.contains("添加用户" + username + "成功")) {
            throw new AssertionError(page);
        }
        // The new Browser has its own session, so this browser stays logged in as the parent.
        Browser browser = new Browser(baseUrl);
        browser.login(username, "secret1");
        return browser;
    }

    public static Browser sys() throws Exception {
        Browser browser = new Browser(GtipServer.baseUrl());
        browser.login("gtip_admin", sysPassword());
        return browser;
    }

    public String get(String path) throws Exception {
        return request(path, null);
    }

    /**
     * 以表单POST，参数为名称、值交替
     */
    public String post(String path, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are read in name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException; for example, ("a","1","b","x y") gives "a=1&b=x+y".
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        return request(path, body.toString().getBytes("UTF-8"));
    }

    /**
     * 以multipart表单上传一个文件
     */
    public String upload(String path, String field, String fileName, byte[] content) throws Exception {
        // The body is one part between "--boundary" and the closing "--boundary--", with the file
        // bytes unchanged in the middle.
        String boundary = "----gtip" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return request(path, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
    }

    private String request(String path, byte[] body) throws Exception {
        return request(path, body, "application/x-www-form-urlencoded; charset=UTF-8");
    }

    private String request(String path, byte[] body, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        // Not following redirects lets tests assert on 302 and Location, as happens after logout.
        connection.setInstanceFollowRedirects(false);
        if (sessionCookie != null) {
            connection.setRequestProperty("Cookie", sessionCookie);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();
        }
        // getResponseCode sends the request and waits for the status.
        status = connection.getResponseCode();
        location = connection.getHeaderField("Location");
        String setCookie = connection.getHeaderField("Set-Cookie");
        // Only a session cookie replaces the stored value; other cookies are ignored.
        if (setCookie != null && setCookie.startsWith("JSESSIONID=")) {
            sessionCookie = setCookie.split(";")[0];
        }
        // For 4xx and 5xx responses getInputStream would throw, so the error stream is read
        // instead; when it is null the body is empty.
        InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (is != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            is.close();
        }
        // 如浏览器所显示：struts的property标签把中文转为字符实体
        return org.apache.commons.lang.StringEscapeUtils.unescapeHtml(out.toString("UTF-8"));
    }
}
