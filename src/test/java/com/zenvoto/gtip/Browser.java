package com.zenvoto.gtip;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 测试用的浏览器：保持自己的会话cookie，不自动跟随重定向
 */
public class Browser {

    private final String baseUrl;
    private String sessionCookie;
    public int status;
    public String location;

    public Browser(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String get(String path) throws Exception {
        return request(path, null);
    }

    /**
     * 以表单POST，参数为名称、值交替
     */
    public String post(String path, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        return request(path, body.toString().getBytes("UTF-8"));
    }

    private String request(String path, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept-Language", "zh-CN");
        if (sessionCookie != null) {
            connection.setRequestProperty("Cookie", sessionCookie);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();
        }
        status = connection.getResponseCode();
        location = connection.getHeaderField("Location");
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null && setCookie.startsWith("JSESSIONID=")) {
            sessionCookie = setCookie.split(";")[0];
        }
        InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (is != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            is.close();
        }
        return out.toString("UTF-8");
    }
}
