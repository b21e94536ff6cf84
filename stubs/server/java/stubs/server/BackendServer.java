// Stand-in for the product's backend (REST data layer: sign-in, client config, dictionary, upgrade check, profiles, profile settings, templates, devices).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One small HTTP server on a loopback port chosen by the OS that answers the app's REST calls from
 * the JSON data files of a folder (accounts, client config, dictionary, upgrade, profiles, profile
 * settings, templates) and keeps the state the calls change (sessions, profiles, settings) in memory.
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path dataDir;

    // Data read once from the data folder.
    private final JsonObject account;
    private final JsonObject clientConfig;
    private final JsonObject dictionary;
    private final JsonObject templates;
    private final int maxProfiles;

    // State kept while the server runs; guarded by "this".
    private final List<JsonObject> profiles = new ArrayList<>();
    private final Map<String, Map<String, String>> settings = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // token -> current profile id
    private final List<String> requestLog = new ArrayList<>();
    private final List<String> registeredDevices = new ArrayList<>();
    private final Map<String, Integer> failingPaths = new LinkedHashMap<>();
    private JsonObject upgrade;
    private boolean answering = true;
    private int nextProfileNumber = 1;

    private BackendServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        account = read("accounts.json").getAsJsonObject("account");
        clientConfig = read("client_config.json");
        dictionary = read("dictionary.json");
        templates = read("templates.json");
        upgrade = read("upgrade.json");
        JsonObject seed = read("profiles.json");
        maxProfiles = seed.get("max_profiles").getAsInt();
        for (JsonElement p : seed.getAsJsonArray("profiles")) {
            profiles.add(p.getAsJsonObject());
        }
        nextProfileNumber = profiles.size() + 1;
        JsonObject seededSettings = read("profile_settings.json");
        for (Map.Entry<String, JsonElement> e : seededSettings.entrySet()) {
            Map<String, String> values = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet()) {
                values.put(s.getKey(), s.getValue().getAsString());
            }
            settings.put(e.getKey(), values);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server answering from the JSON files of {@code dataDir} on a free loopback port. */
    public static BackendServer start(Path dataDir) throws IOException {
        BackendServer server = new BackendServer(dataDir);
        server.http.start();
        return server;
    }

    /** Runs the server alone (data folder as first argument) and prints its base URL. */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(Paths.get(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    /** Base URL of the REST calls, e.g. {@code http://127.0.0.1:40123/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Stops the server; calls made afterwards find no one listening. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sets the upgrade check's answer: action "allow", "deny" or "forced" (any other action with a url). */
    public synchronized void setUpgrade(String action, String message, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.addProperty("message", message);
        o.addProperty("url", url);
        upgrade = o;
    }

    /** With false every call is answered with HTTP 503 until set back to true. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Calls whose path starts with {@code pathPrefix} (e.g. "/profiles") are answered with {@code status}. */
    public synchronized void failPath(String pathPrefix, int status) {
        failingPaths.put(pathPrefix, status);
    }

    /** Removes every failure set with {@link #failPath}. */
    public synchronized void clearFailures() {
        failingPaths.clear();
    }

    /** The calls received so far, as "METHOD /path". */
    /** Ids of the devices registered now. */
    public synchronized List<String> registeredDevices() {
        return new ArrayList<>(registeredDevices);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    /** Nick names of the profiles the server holds now, in order. */
    public synchronized List<String> profileNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject p : profiles) {
            names.add(p.get("user_nick_name").getAsString());
        }
        return names;
    }

    /** The decoded value of a stored profile setting, or null. */
    public synchronized String profileSetting(String profileId, String key) {
        Map<String, String> values = settings.get(profileId);
        String encoded = values == null ? null : values.get(key);
        return encoded == null ? null
                : new String(java.util.Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    private JsonObject read(String name) throws IOException {
        return JsonParser.parseString(
                new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        Response r;
        try {
            r = route(ex);
        } catch (RuntimeException e) {
            r = error(400, "REQ-1", "Bad request: " + e.getMessage());
        }
        byte[] body = r.body == null ? new byte[0] : r.body.getBytes(StandardCharsets.UTF_8);
        if (r.body != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(r.status, r.status == 204 ? -1 : body.length);
        if (r.status != 204) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private synchronized Response route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = readBody(ex.getRequestBody());
        requestLog.add(method + " " + path);

        if (!answering) {
            return error(503, "SRV-1", "Service unavailable");
        }
        for (Map.Entry<String, Integer> f : failingPaths.entrySet()) {
            if (path.startsWith(f.getKey())) {
                return error(f.getValue(), "SRV-2", "Call failed");
            }
        }

        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        switch (seg[0]) {
            case "auth":
                return auth(method, seg, body, ex);
            case "config":
                return ok(clientConfig);
            case "dictionary":
                return ok(dictionary);
            case "upgrade":
            case "v2":
                return ok(upgrade);
            case "templates": {
                String type = query.get("template_type");
                JsonElement t = type == null ? null : templates.get(type);
                return t == null ? error(404, "TPL-1", "No template for " + type) : ok(t);
            }
            case "devices":
                if (session(ex) == null) {
                    return error(401, "AUTH-2", "Not signed in");
                }
                if ("POST".equals(method)) {
                    JsonObject device = JsonParser.parseString(body).getAsJsonObject();
                    registeredDevices.add(device.get("native_device_id").getAsString());
                    return ok(device);
                }
                if ("DELETE".equals(method) && seg.length == 2) {
                    registeredDevices.remove(seg[1]);
                    return new Response(204, null);
                }
                return error(404, "REQ-2", "Unknown devices call");
            case "profiles":
                return profiles(method, seg, query, body, ex);
            case "channels":
                return ok(read("channels.json"));
            case "vod":
                return item(read("vod.json"), seg);
            case "recordings":
                return item(read("recordings.json"), seg);
            default:
                return error(404, "REQ-2", "Unknown path " + path);
        }
    }

    /** The entry of the file's "items" whose id is the path's second segment. */
    private Response item(JsonObject file, String[] seg) {
        if (seg.length == 2) {
            for (JsonElement e : file.getAsJsonArray("items")) {
                if (seg[1].equals(e.getAsJsonObject().get("id").getAsString())) {
                    return ok(e);
                }
            }
        }
        return error(404, "ITM-1", "No item " + (seg.length > 1 ? seg[1] : ""));
    }

    private Response auth(String method, String[] seg, String body, HttpExchange ex) {
        String action = seg.length > 1 ? seg[1] : "";
        if ("signin".equals(action) && "POST".equals(method)) {
            JsonObject in = JsonParser.parseString(body).getAsJsonObject();
            String user = in.has("username") && !in.get("username").isJsonNull() ? in.get("username").getAsString() : "";
            String password = in.has("password") && !in.get("password").isJsonNull() ? in.get("password").getAsString() : "";
            if (!user.equalsIgnoreCase(account.get("username").getAsString())
                    || !password.equals(account.get("password").getAsString())) {
                return error(401, "AUTH-1", "Invalid username or password");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, adminProfile().get("profile_id").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("access_token", token);
            out.addProperty("refresh_token", UUID.randomUUID().toString());
            out.addProperty("expires_in", 3600);
            out.addProperty("username", account.get("username").getAsString());
            out.addProperty("account_id", account.get("account_id").getAsString());
            out.addProperty("external_user_id", account.get("external_user_id").getAsString());
            return ok(out);
        }
        String token = token(ex);
        if (token == null || !sessions.containsKey(token)) {
            return error(401, "AUTH-2", "Not signed in");
        }
        if ("switch-profile".equals(action) && "POST".equals(method)) {
            String profileId = JsonParser.parseString(body).getAsJsonObject().get("profile_id").getAsString();
            if (find(profileId) == null) {
                return error(404, "PRF-1", "No profile " + profileId);
            }
            sessions.put(token, find(profileId).get("profile_id").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("access_token", token);
            out.addProperty("profile_id", profileId);
            return ok(out);
        }
        if ("signout".equals(action) && "POST".equals(method)) {
            sessions.remove(token);
            return new Response(204, null);
        }
        return error(404, "REQ-2", "Unknown auth call");
    }

    private Response profiles(String method, String[] seg, Map<String, String> query, String body, HttpExchange ex) {
        String current = session(ex);
        if (current == null) {
            return error(401, "AUTH-2", "Not signed in");
        }
        if (seg.length == 1) {
            if ("GET".equals(method)) {
                JsonObject out = new JsonObject();
                JsonArray list = new JsonArray();
                profiles.forEach(list::add);
                out.add("profiles", list);
                JsonObject stat = new JsonObject();
                stat.addProperty("registered", profiles.size());
                stat.addProperty("max", maxProfiles);
                stat.addProperty("remaining", Math.max(0, maxProfiles - profiles.size()));
                out.add("profile_stat", stat);
                return ok(out);
            }
            if ("POST".equals(method)) {
                return addProfile(JsonParser.parseString(body).getAsJsonObject());
            }
        } else if (seg.length == 2 && "current".equals(seg[1]) && "GET".equals(method)) {
            JsonObject p = find(current);
            return p == null ? error(404, "PRF-1", "No current profile") : ok(p);
        } else if (seg.length == 2) {
            JsonObject p = find(seg[1]);
            if (p == null) {
                return error(404, "PRF-1", "No profile " + seg[1]);
            }
            if ("PUT".equals(method)) {
                return updateProfile(p, JsonParser.parseString(body).getAsJsonObject());
            }
            if ("DELETE".equals(method)) {
                if ("true".equalsIgnoreCase(p.get("is_admin_profile").getAsString())) {
                    return error(403, "PRF-3", "The admin profile cannot be removed");
                }
                profiles.remove(p);
                settings.remove(p.get("profile_id").getAsString());
                String adminId = adminProfile().get("profile_id").getAsString();
                sessions.replaceAll((t, id) -> id.equalsIgnoreCase(seg[1]) ? adminId : id);
                return new Response(204, null);
            }
        } else if (seg.length == 3 && "settings".equals(seg[2])) {
            JsonObject p = find(seg[1]);
            if (p == null) {
                return error(404, "PRF-1", "No profile " + seg[1]);
            }
            Map<String, String> values = settings.computeIfAbsent(p.get("profile_id").getAsString(), k -> new LinkedHashMap<>());
            if ("GET".equals(method)) {
                String key = query.get("key");
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : values.entrySet()) {
                    if (key == null || key.equals(e.getKey())) {
                        JsonObject s = new JsonObject();
                        s.addProperty("key", e.getKey());
                        s.addProperty("value", e.getValue());
                        list.add(s);
                    }
                }
                JsonObject out = new JsonObject();
                out.add("settings", list);
                return ok(out);
            }
            if ("POST".equals(method)) {
                for (JsonElement s : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("settings")) {
                    JsonObject o = s.getAsJsonObject();
                    values.put(o.get("key").getAsString(), o.get("value").getAsString());
                }
                return new Response(204, null);
            }
        }
        return error(404, "REQ-2", "Unknown profiles call");
    }

    private Response addProfile(JsonObject in) {
        String name = in.has("user_nick_name") && !in.get("user_nick_name").isJsonNull()
                ? in.get("user_nick_name").getAsString().trim() : "";
        if (name.isEmpty()) {
            return error(400, "PRF-4", "A profile needs a name");
        }
        if (profiles.size() >= maxProfiles) {
            return error(409, "PRF-5", "No profile slots left");
        }
        for (JsonObject p : profiles) {
            if (p.get("user_nick_name").getAsString().equalsIgnoreCase(name)) {
                return error(409, "PRF-6", "A profile named " + name + " exists");
            }
        }
        JsonObject admin = adminProfile();
        JsonObject p = admin.deepCopy();
        String id;
        do {
            id = "profile-" + (nextProfileNumber++);
        } while (find(id) != null);
        p.addProperty("profile_id", id);
        p.addProperty("user_nick_name", name);
        p.addProperty("is_admin_profile", "false");
        p.addProperty("eula_accepted", "false");
        p.add("avatar_url", in.has("avatar_url") ? in.get("avatar_url") : admin.get("avatar_url"));
        p.add("partner_profile_id", in.get("partner_profile_id"));
        profiles.add(p);
        return ok(p);
    }

    private Response updateProfile(JsonObject p, JsonObject in) {
        for (String field : new String[] {"user_nick_name", "avatar_url", "email", "eula_accepted"}) {
            if (in.has(field) && !in.get(field).isJsonNull()) {
                p.add(field, in.get(field));
            }
        }
        if (p.get("user_nick_name").getAsString().trim().isEmpty()) {
            return error(400, "PRF-4", "A profile needs a name");
        }
        return ok(p);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject find(String profileId) {
        for (JsonObject p : profiles) {
            if (p.get("profile_id").getAsString().equalsIgnoreCase(profileId)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject adminProfile() {
        for (JsonObject p : profiles) {
            if ("true".equalsIgnoreCase(p.get("is_admin_profile").getAsString())) {
                return p;
            }
        }
        return profiles.get(0);
    }

    /** Current profile id of the caller's session, or null when the token is unknown. */
    private String session(HttpExchange ex) {
        String token = token(ex);
        return token == null ? null : sessions.get(token);
    }

    private static String token(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || h.isEmpty()) {
            return null;
        }
        return h.startsWith("Bearer ") ? h.substring(7) : h;
    }

    private static Map<String, String> parseQuery(String raw) {
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> out = new HashMap<>();
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Response ok(JsonElement body) {
        return new Response(200, GSON.toJson(body));
    }

    private static Response error(int status, String errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", errorCode);
        o.addProperty("diagnostic_code", String.valueOf(status));
        o.addProperty("message", message);
        return new Response(status, GSON.toJson(o));
    }

    private static final class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
