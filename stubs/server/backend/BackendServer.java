/*
 * Every request reaches route through one handler on "/", which picks the action by method and
 * path and answers JSON through send; a RuntimeException thrown while routing is printed and
 * answered with status 500 and "{}". Tokens, devices, sessions and changed passwords are held in
 * memory maps. start calls reset on every test, which reloads seed.json and empties those maps, so
 * tests share one server and port but start from the seed data each time.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for EnManager's two outside servers, which cannot be had here: the API server
 * (oauth/token, mobile/app, message/push/device) and the mobile site (login.do, logout.do,
 * uptUserPasswordInfo.do). A small working HTTP server on a loopback port over the JDK's
 * com.sun.net.httpserver. Its seed data (the registered API client and access token, users,
 * notices) is seed.json beside it; what it stores at run time stays in memory.
 * start() points enmanager.api.url and enmanager.site.url at it.
 */
public class BackendServer {

    private static BackendServer instance;

    private final HttpServer server;
    private JsonObject seed;

    public JsonObject client;
    public String apiAccessToken;

    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final List<JsonObject> notices = new CopyOnWriteArrayList<>();
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Starts the server once, or empties the running one back to its seed data. */
    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            instance = new BackendServer();
        }
        instance.reset();
        return instance;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "{}", null);
                }
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("enmanager.api.url", url);
        System.setProperty("enmanager.site.url", url.substring(0, url.length() - 1));
    }

    public void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        client = seed.getAsJsonObject("client");
        apiAccessToken = seed.get("apiAccessToken").getAsString();
        passwords.clear();
        for (Map.Entry<String, JsonElement> user : seed.getAsJsonObject("users").entrySet()) {
            passwords.put(user.getKey(), user.getValue().getAsString());
        }
        notices.clear();
        for (JsonElement notice : seed.getAsJsonArray("notices")) {
            notices.add(notice.getAsJsonObject());
        }
        devices.clear();
        accessTokens.clear();
        sessions.clear();
    }

    /** The form of a password that the site hands out for auto-login (pwtype ENC). */
    public static String encodePassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange);

        if ("POST".equals(method) && "/oauth/token".equals(path)) {
            if (!"client_credentials".equals(query.get("grant_type"))
                    || !client.get("id").getAsString().equals(query.get("client_id"))
                    || !client.get("secret").getAsString().equals(query.get("client_secret"))) {
                send(exchange, 401, "{\"error\":\"invalid_client\"}", null);
                return;
            }
            int expiresIn = client.get("expiresIn").getAsInt();
            String token = UUID.randomUUID().toString();
            accessTokens.put(token, System.currentTimeMillis() + expiresIn * 1000L);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("token_type", "bearer");
            answer.addProperty("expires_in", expiresIn);
            answer.addProperty("scope", query.get("scope"));
            send(exchange, 200, answer.toString(), null);
        } else if ("GET".equals(method) && "/mobile/app".equals(path)) {
            Long expiry = accessTokens.get(bearer(exchange));
            if (expiry == null || expiry < System.currentTimeMillis()) {
                send(exchange, 401, "{\"error\":\"invalid_token\"}", null);
                return;
            }
            long now = System.currentTimeMillis();
            JsonArray found = new JsonArray();
            for (JsonObject notice : notices) {
                if (notice.get("appName").getAsString().equals(query.get("appName"))
                        && notice.get("targetOs").getAsString().equals(query.get("targetOs"))
                        && notice.get("startDt").getAsLong() <= now && now <= notice.get("endDt").getAsLong()) {
                    found.add(notice);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("notices", found);
            send(exchange, 200, answer.toString(), null);
        } else if ("PUT".equals(method) && "/message/push/device".equals(path)) {
            if (!apiAccessToken.equals(bearer(exchange))) {
                send(exchange, 401, "{\"error\":\"invalid_token\"}", null);
                return;
            }
            JsonObject device = JsonParser.parseString(body).getAsJsonObject();
            if (!device.has("deviceId")) {
                send(exchange, 400, "{\"error\":\"deviceId\"}", null);
                return;
            }
            devices.put(device.get("deviceId").getAsString(), device);
            send(exchange, 200, "{}", null);
        } else if ("POST".equals(method) && "/login.do".equals(path)) {
            login(exchange, parseForm(body));
        } else if ("POST".equals(method) && "/logout.do".equals(path)) {
            String session = session(exchange);
            send(exchange, 200, result(session != null && sessions.remove(session) != null ? "SUCC" : "FAIL03"), null);
        } else if ("POST".equals(method) && "/uptUserPasswordInfo.do".equals(path)) {
            modifyPassword(exchange, parseForm(body));
        } else {
            send(exchange, 404, "{}", null);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String userId = form.get("userid");
        String password = passwords.get(userId);
        if (password == null) {
            send(exchange, 200, result("FAIL01"), null);
            return;
        }
        String given = "ENC".equals(form.get("pwtype")) ? form.get("userpw") : encodePassword(nullToEmpty(form.get("userpw")));
        if (!encodePassword(password).equals(given)) {
            send(exchange, 200, result("FAIL02"), null);
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "SUCC");
        answer.addProperty("userpw", encodePassword(password));
        send(exchange, 200, answer.toString(), "JSESSIONID=" + session + "; Path=/; HttpOnly");
    }

    private void modifyPassword(HttpExchange exchange, Map<String, String> form) throws IOException {
        String session = session(exchange);
        String userId = session == null ? null : sessions.get(session);
        if (userId == null) {
            send(exchange, 200, result("FAIL03"), null);
            return;
        }
        // The app URL-encodes these values before the form encodes them again.
        String password = URLDecoder.decode(nullToEmpty(form.get("userpw")), "UTF-8");
        String newPassword = URLDecoder.decode(nullToEmpty(form.get("usernewpw")), "UTF-8");
        if (!password.equals(passwords.get(userId))) {
            send(exchange, 200, result("FAIL04"), null);
            return;
        }
        passwords.put(userId, newPassword);
        send(exchange, 200, result("SUCC"), null);
    }

    private static String result(String code) {
        Map<String, String> answer = new HashMap<>();
        answer.put("result", code);
        return new Gson().toJson(answer);
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher matcher = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(nullToEmpty(cookie));
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return values;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static void send(HttpExchange exchange, int status, String body, String cookie) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (cookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
