/*
 * A stand-in for the app's IPTV backend, which can't be had here: the endpoints that
 * com.lanmetix.service.Request calls (all but getAgent), at the same paths under one base address
 * on 127.0.0.1, answering from the data in stubs/data.json and its own state (tokens, expiry dates,
 * top-up serials). Credentials and the stream addresses travel Base64-encoded, as the app sends
 * and reads them.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BackendStub {
    private static final int PAGE_SIZE = 4;
    private static final Gson GSON = new Gson();

    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, Integer> serials = new HashMap<>();
    private final HttpServer server;

    /** Starts the stand-in on 127.0.0.1 at the given port, or at a free one for 0. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private BackendStub(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("username").getAsString(), account.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bigapp/", this::handle);
        server.start();
    }

    /** The end point the app is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bigapp";
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets setTopup accept this serial once, adding its days to the account's expiry. */
    public void addSerial(String serial, int days) {
        serials.put(serial, days);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/bigapp".length());
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.startsWith("/apk/")) {
            send(exchange, ("stand-in APK " + path.substring(5)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject account = account(q);
        JsonElement answer;
        switch (path) {
            case "/v3/getAuthenUser.php": {
                JsonObject user = new JsonObject();
                user.addProperty("token", account == null ? "" : issueToken(account));
                user.addProperty("user", account == null ? "" : account.get("username").getAsString());
                answer = user;
                break;
            }
            case "/v3/getToken.php":
                answer = str(account == null ? "" : issueToken(account));
                break;
            case "/getSetting.php":
                answer = "0".equals(q.get("type")) ? rows(data.getAsJsonArray("apks"), null, true) : new JsonArray();
                break;
            case "/v2/getSetting.php":
                answer = account == null ? new JsonArray() : rows(data.getAsJsonArray("menu"), exp(account),
                        Boolean.parseBoolean(q.get("showtvthailand")));
                break;
            case "/v5/getGroupChanelList330.php":
                answer = data.getAsJsonObject("groups").has(q.get("group"))
                        ? data.getAsJsonObject("groups").get(q.get("group")) : new JsonArray();
                break;
            case "/v4/getChanelListSerieswms.php":
                answer = account == null || !q.get("token").equals(token(account)) ? JsonNull.INSTANCE
                        : page(q.get("xml"), Integer.parseInt(q.get("page")), exp(account));
                break;
            case "/v2/search.php":
                answer = account == null ? JsonNull.INSTANCE : search(q.get("keyword").toLowerCase(), exp(account));
                break;
            case "/v5/getSignature329.php":
                answer = str(account == null || !q.get("token").equals(token(account)) ? "-999"
                        : Base64.getUrlEncoder().encodeToString(sign(q.get("steam"), q.get("token"))
                        .getBytes(StandardCharsets.UTF_8)));
                break;
            case "/getHomeData.php": {
                JsonObject home = new JsonObject();
                home.addProperty("name", "home");
                home.addProperty("url", baseUrl() + "/home.html");
                answer = home;
                break;
            }
            case "/v2/getVersion.php": {
                JsonObject version = new JsonObject();
                version.addProperty("name", "update");
                version.addProperty("url", baseUrl() + "/apk/update.apk");
                version.add("version", data.get("version"));
                answer = version;
                break;
            }
            case "/v2/getIPAddress.php":
                answer = str(exchange.getRemoteAddress().getAddress().getHostAddress());
                break;
            case "/setTopup.php":
                answer = str(topup(account, q.get("serial")));
                break;
            case "/setLogout.php":
                if (account != null) {
                    account.remove("token");
                }
                answer = str(account == null ? "0" : "1");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        send(exchange, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The account whose Base64 user and pass the request carries, or null. */
    private JsonObject account(Map<String, String> q) {
        if (q.get("user") == null || q.get("pass") == null) {
            return null;
        }
        JsonObject account = accounts.get(decode(q.get("user")));
        return account != null && account.get("password").getAsString().equals(decode(q.get("pass"))) ? account : null;
    }

    private static String issueToken(JsonObject account) {
        account.addProperty("token", UUID.randomUUID().toString());
        return token(account);
    }

    private static String token(JsonObject account) {
        return account.has("token") ? account.get("token").getAsString() : "";
    }

    /** "expiry date|days left", the days counted from today, -1 once expired. */
    private static String exp(JsonObject account) {
        LocalDate expiry = LocalDate.parse(account.get("expiry").getAsString());
        long days = ChronoUnit.DAYS.between(LocalDate.now(), expiry);
        return expiry + "|" + (days < 0 ? -1 : days);
    }

    private JsonArray rows(JsonArray source, String exp, boolean withTvThailand) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : source) {
            JsonObject row = element.getAsJsonObject();
            String name = row.get("name").getAsString();
            if (!withTvThailand && name.equals("tvthailand")) {
                continue;
            }
            JsonObject copy = new JsonObject();
            copy.addProperty("name", name);
            copy.add("display", row.get("display"));
            copy.addProperty("url", exp == null ? baseUrl() + "/apk/" + name + ".apk" : "");
            copy.addProperty("exp", exp);
            rows.add(copy);
        }
        return rows;
    }

    private JsonArray page(String category, int page, String exp) {
        JsonArray all = data.getAsJsonObject("channels").has(category)
                ? data.getAsJsonObject("channels").getAsJsonArray(category) : new JsonArray();
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            result.add(channel(all.get(i).getAsJsonObject(), category, exp));
        }
        return result;
    }

    private JsonArray search(String keyword, String exp) {
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonElement> category : data.getAsJsonObject("channels").entrySet()) {
            for (JsonElement channel : category.getValue().getAsJsonArray()) {
                if (channel.getAsJsonObject().get("title").getAsString().toLowerCase().contains(keyword)) {
                    result.add(channel(channel.getAsJsonObject(), category.getKey(), exp));
                }
            }
        }
        return result;
    }

    /** A channel as the app reads it: its stream address in Base64 as url, with the account's exp. */
    private JsonObject channel(JsonObject source, String category, String exp) {
        JsonObject channel = new JsonObject();
        for (Map.Entry<String, JsonElement> field : source.entrySet()) {
            channel.add(field.getKey(), field.getValue());
        }
        String stream = source.get("stream").getAsString();
        channel.remove("stream");
        channel.addProperty("url", Base64.getEncoder().encodeToString(
                (stream.startsWith("/") ? baseUrl() + stream : stream).getBytes(StandardCharsets.UTF_8)));
        channel.addProperty("ch", category);
        channel.addProperty("exp", exp);
        if (source.has("subMovie")) {
            JsonArray subMovie = new JsonArray();
            for (JsonElement sub : source.getAsJsonArray("subMovie")) {
                subMovie.add(channel(sub.getAsJsonObject(), category, exp));
            }
            channel.add("subMovie", subMovie);
        }
        return channel;
    }

    /** The stream address signed for the session's token. */
    private static String sign(String stream, String token) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((token + stream).getBytes(StandardCharsets.UTF_8));
            return stream + "?wmsAuthSign=" + Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 0 the serial added its days, 1 wrong credentials, 2 a serial that isn't held. */
    private String topup(JsonObject account, String serial) {
        if (account == null) {
            return "1";
        }
        Integer days = serials.remove(serial);
        if (days == null) {
            return "2";
        }
        LocalDate expiry = LocalDate.parse(account.get("expiry").getAsString());
        account.addProperty("expiry", (expiry.isBefore(LocalDate.now()) ? LocalDate.now() : expiry).plusDays(days).toString());
        return "0";
    }

    private static JsonElement str(String value) {
        return GSON.toJsonTree(value);
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
