/*
 * Stand-in for the UAG (united authorization centre), a sign-in and authorization server outside this project.
 * It is not the centre: it keeps in memory what each sub-system registers and uploads, hands out a uag ticket
 * for a user it is told about, and answers the methods that gtip posts (registerSubSystem, uploadPermission,
 * uploadMenu, uploadResourceType, uploadResource, getSubSystemUser, getRbac) with Java-serialized replies.
 * Requests must carry rn and au = hex(DESede("example-api" + rn)) with the shared key sc.xml; its own calls to a
 * sub-system's inbound API carry "examplecorp-api" + rn.
 *
 * Start (with gtip's classes and libraries on the class path): java uag.UagCentre PORT
 * gtip's config.uag.requestAddress is then http://127.0.0.1:PORT/uag/{method}.
 * A ticket: GET http://127.0.0.1:PORT/uag/login?username=NAME&menu=CODE&permission=CODE (menu and permission repeat).
 */
package uag;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenvoto.gtip.component.security.SingleCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;

public class UagCentre {

    private final HttpServer server;
    /* systemIdentify -> what the sub-system registered and uploaded */
    private final Map<String, Map<String, Object>> systems = new HashMap<String, Map<String, Object>>();
    /* uag ticket -> username */
    private final Map<String, String> tickets = new HashMap<String, String>();
    /* username -> [menu codes, permission codes] granted by the centre */
    private final Map<String, List<List<String>>> grants = new HashMap<String, List<List<String>>>();

    public UagCentre(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/uag/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    reply(exchange, 500, e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, Object> system(String systemIdentify) {
        return systems.get(systemIdentify);
    }

    /**
     * Signs a user in at the centre, granting it the menus and permissions of the given codes; returns the uag ticket.
     */
    public synchronized String login(String username, Collection<String> menuCodes, Collection<String> permissionCodes) {
        String uag = UUID.randomUUID().toString();
        tickets.put(uag, username);
        List<List<String>> grant = new ArrayList<List<String>>();
        grant.add(new ArrayList<String>(menuCodes));
        grant.add(new ArrayList<String>(permissionCodes));
        grants.put(username, grant);
        return uag;
    }

    /**
     * Calls a method of a registered sub-system's inbound API with a Java-serialized request.
     */
    public Object call(String systemIdentify, String method, Object request) throws Exception {
        String address = (String) system(systemIdentify).get("requestAddress");
        return post(address.replace("{method}", method), "examplecorp-api", request);
    }

    static Object post(String address, String key, Object request) throws Exception {
        String rn = String.valueOf(System.currentTimeMillis());
        String au = Hex.encodeHexString(SingleCipher.getDefaultCipher().encrypt((key + rn).getBytes("UTF-8")));
        HttpURLConnection connection = (HttpURLConnection) new URL(address + (address.contains("?") ? "&" : "?")
                + "rn=" + rn + "&au=" + au).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-type", "application/x-java-serialized-object");
        ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
        out.writeObject(request);
        out.close();
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return new ObjectInputStream(connection.getInputStream()).readObject();
    }

    private static Map<String, List<String>> query(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = new HashMap<String, List<String>>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                String name = URLDecoder.decode(nameValue[0], "UTF-8");
                if (!query.containsKey(name)) {
                    query.put(name, new ArrayList<String>());
                }
                query.get(name).add(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, List<String>> query = query(exchange);
        if ("login".equals(method)) {
            List<String> none = new ArrayList<String>();
            String uag = login(first(query, "username"), query.containsKey("menu") ? query.get("menu") : none,
                    query.containsKey("permission") ? query.get("permission") : none);
            reply(exchange, 200, uag.getBytes("UTF-8"));
            return;
        }
        String rn = first(query, "rn");
        String au = first(query, "au");
        boolean authenticated = false;
        if (rn != null && au != null) {
            try {
                byte[] plain = SingleCipher.getDefaultCipher().decrypt(Hex.decodeHex(au.toCharArray()));
                authenticated = ("example-api" + rn).equals(new String(plain, "UTF-8"));
            } catch (Exception ignore) {
            }
        }
        if (!authenticated) {
            reply(exchange, 403, "authentication failed".getBytes("UTF-8"));
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) new ObjectInputStream(exchange.getRequestBody()).readObject();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(answer(method, param));
        out.close();
        reply(exchange, 200, bytes.toByteArray());
    }

    @SuppressWarnings("unchecked")
    private synchronized Object answer(String method, Map<String, Object> param) {
        String systemIdentify = (String) param.get("systemIdentify");
        if ("registerSubSystem".equals(method)) {
            systems.put(systemIdentify, new HashMap<String, Object>(param));
            return "OK";
        }
        Map<String, Object> system = systems.get(systemIdentify);
        if (system == null) {
            return invalid("子系统" + systemIdentify + "未注册");
        }
        if (method.startsWith("upload")) {
            system.putAll(param);
            return "OK";
        }
        if ("getSubSystemUser".equals(method)) {
            String username = tickets.get(param.get("uag"));
            if (username == null) {
                return invalid("uag无效或已过期");
            }
            Map<String, Object> reply = new HashMap<String, Object>();
            reply.put("username", username);
            return reply;
        }
        if ("getRbac".equals(method)) {
            List<List<String>> grant = grants.get(param.get("username"));
            if (grant == null) {
                return invalid("用户" + param.get("username") + "未授权");
            }
            Map<String, Object> reply = new HashMap<String, Object>();
            reply.put("menuId", remoteIds((List<Map<String, Object>>) system.get("menuList"), grant.get(0)));
            reply.put("permissionId", remoteIds((List<Map<String, Object>>) system.get("permissionList"), grant.get(1)));
            reply.put("resourceType", new ArrayList<String>());
            reply.put("resourceIdMap", new ArrayList<Map<String, Object>>());
            return reply;
        }
        return invalid("不支持的方法" + method);
    }

    private static List<Long> remoteIds(List<Map<String, Object>> uploaded, List<String> codes) {
        List<Long> ids = new ArrayList<Long>();
        if (uploaded != null) {
            for (Map<String, Object> item : uploaded) {
                if (codes.contains(item.get("code"))) {
                    ids.add((Long) item.get("remoteId"));
                }
            }
        }
        return ids;
    }

    private static Map<String, Object> invalid(String message) {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("invalid", true);
        reply.put("message", message);
        return reply;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        new UagCentre(port);
        System.out.println("UAG centre stand-in on http://127.0.0.1:" + port + "/uag/{method}");
    }
}
