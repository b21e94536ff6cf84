// Stand-in for the product's backend (REST data layer: sign-in, client config, dictionary, upgrade check, profiles, profile settings, templates, devices, search and suggestions, content recommendations and catalogue browsing).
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
    private final Map<String, String> pins = new HashMap<>(); // profile id -> parental PIN
    private final List<String> requestLog = new ArrayList<>();
    private final List<JsonObject> extraContent = new ArrayList<>();
    private final List<String> registeredDevices = new ArrayList<>();
    private final List<String> bulkLogs = new ArrayList<>(); // bodies received by the log bulk endpoint
    private final List<String> countlyRequests = new ArrayList<>(); // bodies received by the Countly endpoint
    private final Map<String, Integer> failingPaths = new LinkedHashMap<>();
    private final Map<String, Long> delayedPaths = new java.util.concurrent.ConcurrentHashMap<>(); // path prefix -> delay (ms)
    private JsonObject upgrade;
    private boolean answering = true;
    private boolean doNotSell; // the account's "Do Not Sell my personal information" choice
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
        if (seed.has("pins")) {
            seed.getAsJsonObject("pins").entrySet().forEach(e -> pins.put(e.getKey(), e.getValue().getAsString()));
        }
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

    /** Sets a number of the client config, e.g. its "featured_screen_refresh_time_period". */
    public synchronized void setConfigValue(String key, long value) {
        clientConfig.addProperty(key, value);
    }

    /** Sets a switch of the client config, e.g. its "enable_nielsen_logging". */
    public synchronized void setConfigValue(String key, boolean value) {
        clientConfig.addProperty(key, value);
    }

    /** Sets (or with null removes) an entry of the dictionary. */
    public synchronized void setDictionaryValue(String key, String value) {
        if (value == null) {
            dictionary.remove(key);
        } else {
            dictionary.addProperty(key, value);
        }
    }

    /** The account's "Do Not Sell" choice as the server holds it. */
    public synchronized boolean doNotSell() {
        return doNotSell;
    }

    /** Sets a flag of the client config's "feature_flags". */
    public synchronized void setFeatureFlag(String key, boolean value) {
        clientConfig.getAsJsonObject("feature_flags").addProperty(key, value);
    }

    /** Sets a (string) field of a stored profile, e.g. its "eula_accepted". */
    public synchronized void setProfileField(String profileId, String field, String value) {
        find(profileId).addProperty(field, value);
    }

    /** Sets an extended property of a stored profile (e.g. "home_indicator": "no" for out of home). */
    public synchronized void setProfileProperty(String profileId, String name, String value) {
        for (JsonElement e : find(profileId).getAsJsonArray("extended_property")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                e.getAsJsonObject().addProperty("value", value);
            }
        }
    }

    /** A (string) field of a stored profile. */
    public synchronized String profileField(String profileId, String field) {
        JsonElement value = find(profileId).get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** With false every call is answered with HTTP 503 until set back to true. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Calls whose path starts with {@code pathPrefix} (e.g. "/profiles") are answered with {@code status}. */
    public synchronized void failPath(String pathPrefix, int status) {
        failingPaths.put(pathPrefix, status);
    }

    /** Calls whose path starts with {@code pathPrefix} (e.g. a stream's "/live/m-101/") are answered only after {@code delayMs}. */
    public void delayPath(String pathPrefix, long delayMs) {
        delayedPaths.put(pathPrefix, delayMs);
    }

    /** Adds a movie (refType "vod") or series to the catalogue that browsing and recommendations answer from. */
    public synchronized void addContent(String refType, String id, String name, String genre, String rating, int popularity) {
        JsonObject item = new JsonObject();
        item.addProperty("ref_type", refType);
        item.addProperty("id", id);
        item.addProperty("name", name);
        JsonArray genres = new JsonArray();
        genres.add(genre);
        item.add("genre_list", genres);
        item.addProperty("rating", rating);
        item.addProperty("popularity", popularity);
        extraContent.add(item);
    }

    /** Removes every failure set with {@link #failPath}. */
    public synchronized void clearFailures() {
        failingPaths.clear();
        delayedPaths.clear();
    }

    /** The calls received so far, as "METHOD /path". */
    /** Ids of the devices registered now. */
    public synchronized List<String> registeredDevices() {
        return new ArrayList<>(registeredDevices);
    }

    /** The bodies the log bulk endpoint (POST /bulk/{token}/tag/{tag}) has kept, in order. */
    public synchronized List<String> bulkLogs() {
        return new ArrayList<>(bulkLogs);
    }

    /** The request bodies (or queries) the Countly endpoint (/countly/i) has kept, in order. */
    public synchronized List<String> countlyRequests() {
        return new ArrayList<>(countlyRequests);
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
        for (Map.Entry<String, Long> d : delayedPaths.entrySet()) {
            if (ex.getRequestURI().getPath().startsWith(d.getKey())) {
                try {
                    Thread.sleep(d.getValue());
                } catch (InterruptedException e) { // the server stops: no answer
                    ex.close();
                    return;
                }
            }
        }
        Response r;
        try {
            r = route(ex);
        } catch (RuntimeException e) {
            r = error(400, "REQ-1", "Bad request: " + e.getMessage());
        }
        byte[] body = r.bytes != null ? r.bytes : r.body == null ? new byte[0] : r.body.getBytes(StandardCharsets.UTF_8);
        if (r.body != null || r.bytes != null) {
            ex.getResponseHeaders().set("Content-Type", r.bytes != null ? "image/png"
                    : ex.getRequestURI().getPath().endsWith(".mpd") ? "application/dash+xml" : "application/json; charset=utf-8");
        }
        if (r.status == 200 && "/search".equals(ex.getRequestURI().getPath())
                && !parseQuery(ex.getRequestURI().getRawQuery()).containsKey("query")) {
            ex.getResponseHeaders().set("Cache-Control", "max-age=300"); // catalogue browsing may be cached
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
        if (!path.startsWith("/countly/")) { // the analytics stand-in keeps its own list (countlyRequests)
            requestLog.add(method + " " + path);
        }

        if (!answering) {
            return error(503, "SRV-1", "Service unavailable");
        }
        for (Map.Entry<String, Integer> f : failingPaths.entrySet()) {
            if (path.startsWith(f.getKey())) {
                return error(f.getValue(), "SRV-2", "Call failed");
            }
        }

        if (path.matches("/vod/[^/]+/manifest\\.mpd")) { // a movie's stream, with its timed metadata
            return vodManifest(path.split("/")[2]);
        }
        if (path.endsWith("/manifest.mpd")) { // a stream's manifest (templates.json), which the player stand-in loads
            return new Response(200, "<MPD type=\"" + (path.startsWith("/live/") ? "dynamic" : "static") + "\">"
                    + streamTracks(path.split("/")[1], path.split("/")[2]) + "</MPD>");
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
            case "privacy": // privacy/dns: the account's "Do Not Sell" choice, read and set by a signed-in caller
                if (seg.length != 2 || !"dns".equals(seg[1])) {
                    return error(404, "REQ-2", "Unknown path " + path);
                }
                if (session(ex) == null) {
                    return error(401, "AUTH-2", "Not signed in");
                }
                if ("POST".equals(method)) {
                    doNotSell = JsonParser.parseString(body).getAsJsonObject().get("do_not_sell").getAsBoolean();
                }
                JsonObject dns = new JsonObject();
                dns.addProperty("do_not_sell", doNotSell);
                return ok(dns);
            case "providers":
                return ok(read("providers.json"));
            case "channels":
                return ok(read("channels.json"));
            case "logos":
                return logo(seg);
            case "schedule":
                return schedule(query, "schedule.json");
            case "catchup":
                return schedule(query, "catchup.json");
            case "vod": // vod/{id}, vod/{id}/extras; an episode's id gives the episode on demand
                if (seg.length == 3 && "extras".equals(seg[2])) {
                    return vodExtras(seg[1]);
                }
                Response vod = item(read("vod.json"), seg);
                return vod.status == 404 && seg.length == 2 ? episode(seg[1]) : vod;
            case "blackouts": // blackouts?channel_id=: the channel's blackouts, placed around now
                return blackouts(query.get("channel_id"));
            case "series": // series/{id}, series/{id}/seasons, series/{id}/seasons/{n}/episodes, series/{id}/related
                return series(seg);
            case "episodes": // episodes/{id}
                return seg.length == 2 ? episode(seg[1]) : error(404, "REQ-2", "Unknown path " + path);
            case "playback": // playback/authorize: the stream of a playable item
                return authorizePlayback(method, query, ex);
            case "recently_watched": // the profile's recently watched items of the given types (TV main menu)
                return recentlyWatched(query);
            case "recordings": // the account's recordings, quota, series recordings and their options
                return recordings(method, seg, query, body);
            case "bulk": // remote log shipping: keeps each uploaded file
                bulkLogs.add(body);
                return ok(JsonParser.parseString("{\"response\":\"ok\"}"));
            case "countly": // analytics: keeps each Countly request
                countlyRequests.add(body.isEmpty() ? String.valueOf(ex.getRequestURI().getRawQuery()) : body);
                return ok(JsonParser.parseString("{\"result\":\"Success\"}"));
            case "aggregator":
                return tiles(seg, query);
            case "modules":
                return modules(query);
            case "networks":
                return item(renameItems(read("featured.json"), "networks"), seg);
            case "content": // content/recommendation: the popular items of a ref_type
                return seg.length > 1 && "recommendation".equals(seg[1]) ? recommendations(query) : error(404, "REQ-2", "Unknown path " + path);
            case "search":
                return seg.length > 1 && "suggestions".equals(seg[1]) ? suggestions(query) : search(query);
            default:
                return error(404, "REQ-2", "Unknown path " + path);
        }
    }

    /**
     * The blackouts of blackouts.json for the channel, placed around now (offsets in minutes from
     * now), with their times in epoch seconds.
     */
    private Response blackouts(String channelId) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JsonArray found = new JsonArray();
        for (JsonElement e : read("blackouts.json").getAsJsonArray("blackouts")) {
            JsonObject in = e.getAsJsonObject();
            if (!in.get("channel_id").getAsString().equals(channelId)) {
                continue;
            }
            JsonObject b = in.deepCopy();
            long start = now + in.get("offset_minutes").getAsLong() * 60;
            b.remove("offset_minutes");
            b.remove("duration_minutes");
            b.addProperty("start_time", start);
            b.addProperty("end_time", start + in.get("duration_minutes").getAsLong() * 60);
            found.add(b);
        }
        JsonObject out = new JsonObject();
        out.add("blackouts", found);
        return ok(out);
    }

    /**
     * logos/<name>.png: a small image (its colour from the name) for a channel's logo or network
     * name in channels.json, else 404.
     */
    private Response logo(String[] seg) throws IOException {
        String name = seg.length == 2 ? seg[1].replaceFirst("\\.png$", "") : "";
        for (JsonElement e : read("channels.json").getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject();
            if (name.equalsIgnoreCase(str(channel, "logo")) || name.equalsIgnoreCase(str(channel, "network"))) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 64; i++) {
                    image.setRGB(i % 8, i / 8, name.toLowerCase().hashCode() & 0xFFFFFF);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                Response r = new Response(200, null);
                r.bytes = png.toByteArray();
                return r;
            }
        }
        return error(404, "404", "No logo " + name);
    }

    /**
     * The programs of the file (schedule.json, or catchup.json for the catch-up call), placed around now (offsets count from the start of the
     * current half hour), that overlap the epoch-second range start..end of the query, optionally
     * only those of the comma-separated channel_ids.
     */
    private Response schedule(Map<String, String> query, String file) throws IOException {
        return schedule(query, file, System.currentTimeMillis() / 1000 / 1800 * 1800);
    }

    /** As {@link #schedule(Map, String)}, the offsets counting from base. */
    private Response schedule(Map<String, String> query, String file, long base) throws IOException {
        long from = query.containsKey("start") ? Long.parseLong(query.get("start")) : Long.MIN_VALUE;
        long to = query.containsKey("end") ? Long.parseLong(query.get("end")) : Long.MAX_VALUE;
        List<String> channelIds = query.containsKey("channel_ids") ? List.of(query.get("channel_ids").split(",")) : null;
        JsonArray programs = new JsonArray();
        for (JsonElement e : read(file).getAsJsonArray("programs")) {
            JsonObject in = e.getAsJsonObject();
            String channelId = in.get("channel_id").getAsString();
            long start = base + in.get("offset_minutes").getAsLong() * 60;
            long duration = in.get("duration_minutes").getAsLong() * 60;
            if (start + duration <= from || start >= to || (channelIds != null && !channelIds.contains(channelId))) {
                continue;
            }
            JsonObject p = in.deepCopy();
            p.remove("offset_minutes");
            p.remove("duration_minutes");
            p.addProperty("id", channelId + "-" + start);
            p.addProperty("start_time", start);
            p.addProperty("end_time", start + duration);
            p.addProperty("duration", duration);
            programs.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("programs", programs);
        return ok(out);
    }

    /**
     * The tiles of tiles.json named by the tile_name query (aggregator/tiles), or the one whose
     * tile_id is the path's third segment (aggregator/tiles/<id>); none found gives an empty list.
     */
    private Response tiles(String[] seg, Map<String, String> query) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonElement e : read("tiles.json").getAsJsonArray("tiles")) {
            JsonObject tile = e.getAsJsonObject();
            String key = seg.length > 2 ? tile.get("tile_id").getAsString() : tile.get("tile_name").getAsString();
            if (key.equals(seg.length > 2 ? seg[2] : query.get("tile_name"))) {
                found.add(tile);
            }
        }
        JsonObject out = new JsonObject();
        out.add("tiles", found);
        return ok(out);
    }

    /**
     * The modules (rows) of a featured screen from featured.json: screen_configuration names the
     * screen (default "home"; with a network or offer_ids, "network_default"/"service_default");
     * a module whose items are "network" or "offers" gets the items of the network or of the
     * comma-separated offer_ids asked for, and "{network}" in its title the network's name.
     */
    private Response modules(Map<String, String> query) throws IOException {
        JsonObject file = read("featured.json");
        String network = query.get("network");
        String offers = query.get("offer_ids");
        String screen = query.get("screen_configuration");
        if (screen == null || screen.isEmpty() || !file.getAsJsonObject("screens").has(screen)) {
            screen = network != null ? "network_default" : offers != null ? "service_default" : "home";
        }
        JsonObject net = null;
        for (JsonElement e : file.getAsJsonArray("networks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(network)) {
                net = e.getAsJsonObject();
            }
        }
        if (network != null && net == null) {
            return error(404, "NET-1", "No network " + network);
        }
        JsonArray modules = new JsonArray();
        for (JsonElement e : file.getAsJsonObject("screens").getAsJsonArray(screen)) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            JsonElement items = m.get("items");
            if (items.isJsonPrimitive() && "network".equals(items.getAsString())) {
                m.add("items", net != null ? net.get("items") : new JsonArray());
            } else if (items.isJsonPrimitive()) {
                JsonArray offered = new JsonArray();
                List<String> ids = offers == null ? List.of() : List.of(offers.split(","));
                for (JsonElement o : file.getAsJsonArray("offers")) {
                    if (ids.contains(o.getAsJsonObject().get("id").getAsString())) {
                        offered.addAll(o.getAsJsonObject().getAsJsonArray("items"));
                    }
                }
                m.add("items", offered);
            }
            if (net != null) {
                m.addProperty("title", m.get("title").getAsString().replace("{network}", net.get("name").getAsString()));
            }
            modules.add(m);
        }
        JsonObject out = new JsonObject();
        out.add("modules", modules);
        return ok(out);
    }

    /**
     * The catalogue items (channels.json, the programs of schedule.json placed around now as
     * {@link #schedule} does, their series, vod.json) of the comma-separated ref_types whose name
     * (or series name) holds the query, case-insensitively; optionally only of the comma-separated
     * categories ("movies" for movies, else news, sports, music or tv), of programs starting within
     * start_time..start_time+timeslice, one program per name (group_results), sorted by start
     * time when sort_by starts with it; a page of them (offset, limit) and their total.
     */
    private Response search(Map<String, String> query) throws IOException {
        List<JsonObject> found = query.containsKey("query") ? catalogue(query) : browse(query, false);
        return page(found, query);
    }

    /** Recommendations: the popular (popularity > 0) items of the ref_type, most popular first, filtered and paged like a search. */
    private Response recommendations(Map<String, String> query) throws IOException {
        Map<String, String> browseQuery = new HashMap<>(query);
        browseQuery.put("ref_types", query.getOrDefault("ref_type", ""));
        browseQuery.put("genre_list", query.getOrDefault("genre", ""));
        browseQuery.put("child_protection_rating", query.getOrDefault("parental_rating", ""));
        browseQuery.put("provider_networks", query.getOrDefault("network", ""));
        List<JsonObject> found = browse(browseQuery, true);
        return page(found, query);
    }

    /**
     * Catalogue browsing (a search without a query): the movies of vod.json and the series of
     * series.json (plus those added by {@link #addContent}) of the ref_types, of a genre_list value
     * and a child_protection_rating when given; by name, or by popularity for recommendations.
     */
    private List<JsonObject> browse(Map<String, String> query, boolean popularOnly) throws IOException {
        List<String> types = List.of(query.getOrDefault("ref_types", "vod,series").split(","));
        String genre = query.getOrDefault("genre_list", "");
        String rating = query.getOrDefault("child_protection_rating", "");
        // provider_networks: only the titles of that network (by id or name) in featured.json
        String network = query.getOrDefault("provider_networks", "");
        List<String> ofNetwork = new ArrayList<>();
        for (JsonElement e : read("featured.json").getAsJsonArray("networks")) {
            JsonObject net = e.getAsJsonObject();
            if (network.equalsIgnoreCase(net.get("id").getAsString()) || network.equalsIgnoreCase(net.get("name").getAsString())) {
                net.getAsJsonArray("items").forEach(i -> ofNetwork.add(i.getAsJsonObject().get("id").getAsString()));
            }
        }
        List<JsonObject> all = new ArrayList<>();
        for (String[] source : new String[][] {{"vod", "vod.json"}, {"series", "series.json"}}) {
            for (JsonElement e : read(source[1]).getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("ref_type", source[0]);
                all.add(item);
            }
        }
        all.addAll(extraContent);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : all) {
            int popularity = item.has("popularity") ? item.get("popularity").getAsInt() : 0;
            if (types.contains(item.get("ref_type").getAsString()) && (!popularOnly || popularity > 0)
                    && (genre.isEmpty() || item.getAsJsonArray("genre_list").contains(new com.google.gson.JsonPrimitive(genre)))
                    && (rating.isEmpty() || rating.equals(item.get("rating").getAsString()))
                    && (network.isEmpty() || ofNetwork.contains(item.get("id").getAsString()))) {
                found.add(item);
            }
        }
        found.sort(popularOnly ? (a, b) -> b.get("popularity").getAsInt() - a.get("popularity").getAsInt()
                : (a, b) -> a.get("name").getAsString().compareToIgnoreCase(b.get("name").getAsString()));
        return found;
    }

    /** The distinct names of the items {@link #search} finds, at most limit (default 10) of them. */
    private Response suggestions(Map<String, String> query) throws IOException {
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
        JsonArray names = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject item : catalogue(query)) {
            String name = item.get("name").getAsString();
            if (!seen.contains(name.toLowerCase()) && seen.size() < limit) {
                seen.add(name.toLowerCase());
                names.add(name);
            }
        }
        JsonObject out = new JsonObject();
        out.add("suggestions", names);
        return ok(out);
    }

    private List<JsonObject> catalogue(Map<String, String> query) throws IOException {
        String q = query.getOrDefault("query", "").trim().toLowerCase();
        List<String> types = List.of(query.getOrDefault("ref_types", "channel,program,vod,series").split(","));
        List<String> categories = query.containsKey("category") ? List.of(query.get("category").split(",")) : null;
        long from = query.containsKey("start_time") ? Long.parseLong(query.get("start_time")) : Long.MIN_VALUE;
        long to = query.containsKey("timeslice") && from != Long.MIN_VALUE ? from + Long.parseLong(query.get("timeslice")) : Long.MAX_VALUE;
        List<JsonObject> found = new ArrayList<>();
        if (q.isEmpty()) {
            return found;
        }
        if (types.contains("channel")) {
            for (JsonElement e : read("channels.json").getAsJsonArray("channels")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("name").getAsString().toLowerCase().contains(q)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("ref_type", "channel");
                    item.addProperty("id", c.get("id").getAsString());
                    item.addProperty("name", c.get("name").getAsString());
                    item.addProperty("channel_id", c.get("id").getAsString());
                    item.addProperty("number", c.get("number").getAsInt());
                    found.add(item);
                }
            }
        }
        long base = System.currentTimeMillis() / 1000 / 1800 * 1800;
        List<String> names = new ArrayList<>();
        List<String> seriesIds = new ArrayList<>();
        List<JsonObject> programs = new ArrayList<>();
        for (JsonElement e : read("schedule.json").getAsJsonArray("programs")) {
            JsonObject in = e.getAsJsonObject();
            String name = in.get("name").getAsString();
            String seriesName = in.has("series_name") ? in.get("series_name").getAsString() : "";
            if (!name.toLowerCase().contains(q) && !seriesName.toLowerCase().contains(q)) {
                continue;
            }
            String sub = in.get("subcategory").getAsString().toLowerCase();
            String category = "MOVIE".equals(in.get("type").getAsString()) ? "movies"
                    : List.of("news", "sports", "music").contains(sub) ? sub : "tv";
            if (types.contains("series") && in.has("series_id") && !seriesIds.contains(in.get("series_id").getAsString())
                    && (categories == null || categories.contains(category))) {
                seriesIds.add(in.get("series_id").getAsString());
                JsonObject series = new JsonObject();
                series.addProperty("ref_type", "series");
                series.addProperty("id", in.get("series_id").getAsString());
                series.addProperty("name", seriesName);
                series.addProperty("category", category);
                found.add(series);
            }
            long start = base + in.get("offset_minutes").getAsLong() * 60;
            long duration = in.get("duration_minutes").getAsLong() * 60;
            if (!types.contains("program") || start < from || start > to
                    || (categories != null && !categories.contains(category))
                    || ("true".equals(query.get("group_results")) && names.contains(name))) {
                continue;
            }
            names.add(name);
            JsonObject p = new JsonObject();
            p.addProperty("ref_type", "program");
            p.addProperty("id", in.get("channel_id").getAsString() + "-" + start);
            p.addProperty("name", name);
            p.addProperty("channel_id", in.get("channel_id").getAsString());
            p.addProperty("start_time", start);
            p.addProperty("end_time", start + duration);
            p.addProperty("duration", duration);
            p.addProperty("category", category);
            if (in.has("series_id")) {
                p.addProperty("series_id", in.get("series_id").getAsString());
            }
            programs.add(p);
        }
        if (query.getOrDefault("sort_by", "").startsWith("start_time")) {
            programs.sort((a, b) -> Long.compare(a.get("start_time").getAsLong(), b.get("start_time").getAsLong()));
        }
        found.addAll(programs);
        if (types.contains("vod") && (categories == null || categories.contains("movies"))) {
            for (JsonElement e : read("vod.json").getAsJsonArray("items")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("name").getAsString().toLowerCase().contains(q)) {
                    JsonObject item = v.deepCopy();
                    item.addProperty("ref_type", "vod");
                    item.addProperty("category", "movies");
                    found.add(item);
                }
            }
        }
        return found;
    }

    /** The file with its array {@code name} as "items", for {@link #item}. */
    private static JsonObject renameItems(JsonObject file, String name) {
        JsonObject out = new JsonObject();
        out.add("items", file.get(name));
        return out;
    }

    // ---------------------------------------------------------------- details and playback

    /** The extras (trailers, clips) of a movie as playable vod items. */
    private Response vodExtras(String id) throws IOException {
        for (JsonElement e : read("vod.json").getAsJsonArray("items")) {
            JsonObject movie = e.getAsJsonObject();
            if (id.equals(movie.get("id").getAsString())) {
                JsonArray items = new JsonArray();
                if (movie.has("extras")) {
                    for (JsonElement x : movie.getAsJsonArray("extras")) {
                        JsonObject extra = x.getAsJsonObject().deepCopy();
                        extra.addProperty("ref_type", "vod");
                        items.add(extra);
                    }
                }
                JsonObject out = new JsonObject();
                out.add("items", items);
                return ok(out);
            }
        }
        return error(404, "ITM-1", "No item " + id);
    }

    /** The episodes of episodes.json, their air times placed around today (air_offset_days, 20:00 UTC). */
    private List<JsonObject> episodes() throws IOException {
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : read("episodes.json").getAsJsonArray("items")) {
            JsonObject ep = e.getAsJsonObject().deepCopy();
            long start = today + ep.get("air_offset_days").getAsLong() * 86400 + 20 * 3600;
            ep.addProperty("ref_type", "program");
            ep.addProperty("start_time", start);
            ep.addProperty("end_time", start + ep.get("duration").getAsLong());
            out.add(ep);
        }
        return out;
    }

    private Response episode(String id) throws IOException {
        for (JsonObject ep : episodes()) {
            if (id.equals(ep.get("id").getAsString())) {
                return ok(ep);
            }
        }
        // A program of the schedule (or of catch-up) is an airing of an episode: its page is the episode's.
        JsonObject program = program(id);
        if (program != null) {
            program.addProperty("ref_type", "program");
            return ok(program);
        }
        return error(404, "ITM-1", "No item " + id);
    }

    private Response series(String[] seg) throws IOException {
        if (seg.length < 2) {
            return error(404, "REQ-2", "Unknown series call");
        }
        JsonObject series = null;
        for (JsonElement e : read("series.json").getAsJsonArray("items")) {
            if (seg[1].equals(e.getAsJsonObject().get("id").getAsString())) {
                series = e.getAsJsonObject().deepCopy();
            }
        }
        if (series == null) {
            return error(404, "ITM-1", "No item " + seg[1]);
        }
        series.addProperty("ref_type", "series");
        if (seg.length == 2) {
            return ok(series);
        }
        JsonArray items = new JsonArray();
        if ("seasons".equals(seg[2]) && seg.length == 3) {
            List<Integer> numbers = new ArrayList<>();
            for (JsonObject ep : episodes()) {
                int n = ep.get("season_number").getAsInt();
                if (seg[1].equals(ep.get("series_id").getAsString()) && !numbers.contains(n)) {
                    numbers.add(n);
                }
            }
            java.util.Collections.sort(numbers);
            for (int n : numbers) {
                JsonObject season = new JsonObject();
                season.addProperty("id", String.valueOf(n));
                season.addProperty("ref_type", "season");
                season.addProperty("name", "Season " + n);
                season.addProperty("season_number", n);
                items.add(season);
            }
        } else if ("seasons".equals(seg[2]) && seg.length == 5 && "episodes".equals(seg[4])) {
            for (JsonObject ep : episodes()) {
                if (seg[1].equals(ep.get("series_id").getAsString()) && seg[3].equals(ep.get("season_number").getAsString())) {
                    ep.addProperty("series_name", series.get("name").getAsString());
                    items.add(ep);
                }
            }
        } else if ("related".equals(seg[2])) { // the other series sharing a genre
            for (JsonElement e : read("series.json").getAsJsonArray("items")) {
                JsonObject other = e.getAsJsonObject().deepCopy();
                boolean shares = false;
                for (JsonElement g : other.getAsJsonArray("genre_list")) {
                    shares |= series.getAsJsonArray("genre_list").contains(g);
                }
                if (shares && !seg[1].equals(other.get("id").getAsString())) {
                    other.addProperty("ref_type", "series");
                    items.add(other);
                }
            }
        } else {
            return error(404, "REQ-2", "Unknown series call");
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        return ok(out);
    }

    /**
     * Authorises playback of one item (query: media_type LIVE/VOD/RECORDING, id) when signed in and
     * the item exists; answers its stream (a manifest URL the player stand-in accepts).
     */
    private Response authorizePlayback(String method, Map<String, String> query, HttpExchange ex) throws IOException {
        if (session(ex) == null) { // the caller's sign-in token names no session
            return error(401, "AUTH-2", "Not signed in");
        }
        String type = query.getOrDefault("media_type", "");
        String id = query.getOrDefault("id", "");
        boolean known = false;
        if ("VOD".equals(type)) {
            for (JsonElement e : read("vod.json").getAsJsonArray("items")) {
                JsonObject movie = e.getAsJsonObject();
                known |= id.equals(movie.get("id").getAsString());
                if (movie.has("extras")) {
                    for (JsonElement x : movie.getAsJsonArray("extras")) {
                        known |= id.equals(x.getAsJsonObject().get("id").getAsString());
                    }
                }
            }
            for (JsonObject ep : episodes()) {
                known |= id.equals(ep.get("id").getAsString());
            }
        } else if ("LIVE".equals(type)) {
            for (JsonElement e : firstArray(read("channels.json"))) {
                known |= id.equals(e.getAsJsonObject().get("id").getAsString());
            }
            for (JsonObject ep : episodes()) {
                known |= id.equals(ep.get("id").getAsString());
            }
        } else if ("RECORDING".equals(type)) {
            for (JsonObject r : recordingList()) {
                known |= id.equals(r.get("id").getAsString());
            }
            known |= replayableProgram(id) != null;
        }
        if (!known) {
            return error(404, "PLY-1", "Nothing to play for " + type + " " + id);
        }
        JsonObject out = new JsonObject();
        out.addProperty("media_type", type);
        out.addProperty("id", id);
        out.addProperty("manifest_url", "stub://stream/" + type.toLowerCase() + "/" + id + ".mpd");
        return ok(out);
    }

    /**
     * The audio and caption tracks of a stream (the player stand-in reads them from the manifest): the
     * stream_tracks of its movie or episode (vod.json, episodes.json), channel (channels.json) or, for a recording or a program
     * played again, its channel's; none when the data names none.
     */
    private String streamTracks(String kind, String id) throws IOException {
        String channelId = "live".equals(kind) ? id : null;
        JsonObject item = null;
        if ("rec".equals(kind)) {
            for (JsonObject r : recordingList()) {
                channelId = id.equals(str(r, "id")) ? str(r, "channel_id") : channelId;
            }
            JsonObject program = channelId == null ? replayableProgram(id) : null;
            channelId = program != null ? str(program, "channel_id") : channelId;
        }
        String key = "vod".equals(kind) ? id : channelId; // a live stream's path names its channel's media_id
        List<JsonObject> items = new ArrayList<>("vod".equals(kind) ? episodes() : Collections.emptyList());
        for (JsonElement e : "vod".equals(kind) ? read("vod.json").getAsJsonArray("items") : firstArray(read("channels.json"))) {
            items.add(e.getAsJsonObject());
        }
        for (JsonObject o : items) {
            item = key != null && (key.equals(str(o, "id")) || key.equals(str(o, "media_id"))) ? o : item;
        }
        StringBuilder sets = new StringBuilder();
        if (item != null && item.has("stream_tracks")) {
            for (JsonElement e : item.getAsJsonArray("stream_tracks")) {
                JsonObject track = e.getAsJsonObject();
                sets.append("<AdaptationSet contentType=\"").append(str(track, "type")).append("\" lang=\"")
                        .append(str(track, "lang")).append("\" label=\"").append(str(track, "label")).append("\"/>");
            }
        }
        return sets.toString();
    }

    /** The program of that id that can be started over or caught up (from the network's recording of it), or null. */
    private JsonObject replayableProgram(String id) throws IOException {
        JsonObject program = program(id);
        // Catch-up lasts catchup_duration seconds after the program's end.
        if (program != null && ("true".equals(str(program, "is_startover_enabled")) || "true".equals(str(program, "is_catchup_enabled"))
                && program.get("end_time").getAsLong() + (program.has("catchup_duration") ? program.get("catchup_duration").getAsLong() : 0)
                > System.currentTimeMillis() / 1000)) {
            return program;
        }
        return null;
    }

    /**
     * The program of that id (channel id and start) in schedule.json or catchup.json, placed as it was when
     * the id was handed out: in the current half hour, else in the latest earlier one that had it; or null.
     */
    private JsonObject program(String id) throws IOException {
        long base = System.currentTimeMillis() / 1000 / 1800 * 1800;
        long start = id.matches(".+-\\d+") ? Long.parseLong(id.substring(id.lastIndexOf('-') + 1)) : Long.MIN_VALUE;
        long placed = Long.MIN_VALUE;
        String file = null;
        for (String f : List.of("schedule.json", "catchup.json")) {
            for (JsonElement e : read(f).getAsJsonArray("programs")) {
                long at = start - e.getAsJsonObject().get("offset_minutes").getAsLong() * 60;
                if (id.equals(str(e.getAsJsonObject(), "channel_id") + "-" + start) && at % 1800 == 0 && at <= base && at > placed) {
                    placed = at;
                    file = f;
                }
            }
        }
        if (file != null) {
            for (JsonElement e : JsonParser.parseString(schedule(new HashMap<>(), file, placed).body).getAsJsonObject().getAsJsonArray("programs")) {
                if (id.equals(str(e.getAsJsonObject(), "id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The recording quota type {@code recordings/quota} reports ("zero", "basic", "plus", "premium"). */
    private String recordingQuota = "plus";

    /** Sets the recording quota type the backend reports from now on. */
    public synchronized void setRecordingQuota(String quotaType) {
        recordingQuota = quotaType;
    }

    // Recordings kept while the server runs (seeded from recordings.json), and each series' options.
    private List<JsonObject> recordings;
    private final Map<String, JsonObject> seriesOptions = new HashMap<>();
    private int nextRecordingNumber = 1;

    private List<JsonObject> recordingList() throws IOException {
        if (recordings == null) {
            recordings = new ArrayList<>();
            for (JsonElement e : read("recordings.json").getAsJsonArray("items")) {
                JsonObject r = e.getAsJsonObject();
                if (r.has("expires_in_hours")) { // an expiry placed from now
                    r.addProperty("expiry_time", System.currentTimeMillis() / 1000 + r.remove("expires_in_hours").getAsLong() * 3600);
                }
                recordings.add(r);
            }
        }
        return recordings;
    }

    /** Names of the recordings the server holds now, in order. */
    public synchronized List<String> recordingNames() throws IOException {
        List<String> names = new ArrayList<>();
        for (JsonObject r : recordingList()) {
            names.add(r.get("name").getAsString());
        }
        return names;
    }

    /** The stored options of a series recording, or null. */
    public synchronized JsonObject seriesOptions(String seriesId) {
        return seriesOptions.get(seriesId);
    }

    /**
     * recordings (list), recordings/{id}, recordings/quota (type, hours available and used),
     * POST recordings {program_id, series} (REC-117 without a recording plan, REC-109 when the
     * program is recorded already; a series recording also records the series' other airings),
     * DELETE recordings/{id}, POST recordings/{id}/stop (an ongoing one ends now and is kept),
     * POST recordings/{id}/extend?minutes=, DELETE
     * recordings/series/{id}?status=recorded|scheduled (delete the recorded ones / stop the series
     * recording), GET and PUT recordings/series/{id}/options.
     */
    private Response recordings(String method, String[] seg, Map<String, String> query, String body) throws IOException {
        List<JsonObject> list = recordingList();
        if (seg.length == 2 && "quota".equals(seg[1])) {
            long usedSeconds = 0;
            for (JsonObject r : list) {
                usedSeconds += r.get("recording_end_time").getAsLong() - r.get("recording_start_time").getAsLong();
            }
            int planHours = "zero".equals(recordingQuota) ? 0 : "basic".equals(recordingQuota) ? 50 : "plus".equals(recordingQuota) ? 200 : 1000;
            JsonObject quota = new JsonObject();
            quota.addProperty("quota_type", recordingQuota);
            quota.addProperty("time_used", usedSeconds / 3600);
            quota.addProperty("time_available", planHours - usedSeconds / 3600);
            return ok(quota);
        }
        if (seg.length >= 3 && "series".equals(seg[1])) {
            String seriesId = seg[2];
            if (seg.length == 4 && "options".equals(seg[3])) {
                JsonObject options = seriesOptions.computeIfAbsent(seriesId, id -> defaultSeriesOptions(id, list));
                if ("PUT".equals(method)) {
                    options.add("settings", JsonParser.parseString(body).getAsJsonObject());
                }
                return ok(options);
            }
            String status = query.getOrDefault("status", "scheduled");
            list.removeIf(r -> seriesId.equals(str(r, "series_id")) && status.equals(str(r, "recording_status")));
            for (JsonObject r : list) {
                if (seriesId.equals(str(r, "series_id")) && "scheduled".equals(status)) {
                    r.addProperty("is_series_recording", false);
                }
            }
            return new Response(204, null);
        }
        if ("POST".equals(method) && seg.length == 1) {
            if ("zero".equals(recordingQuota)) {
                return error(403, "REC-117", "Unlimited nDVR not available");
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String programId = request.get("program_id").getAsString();
            boolean series = request.has("series") && request.get("series").getAsBoolean();
            JsonObject program = null;
            JsonArray programs = JsonParser.parseString(schedule(new HashMap<>(), "schedule.json").body).getAsJsonObject().getAsJsonArray("programs");
            for (JsonElement e : programs) {
                if (programId.equals(e.getAsJsonObject().get("id").getAsString())) {
                    program = e.getAsJsonObject();
                }
            }
            if (program == null) {
                return error(404, "404", "No program " + programId);
            }
            for (JsonObject r : list) {
                if (programId.equals(str(r, "program_id"))) {
                    return error(409, "REC-109", "Already recording " + programId);
                }
            }
            JsonObject created = addRecording(program, series);
            if (series && program.has("series_id")) {
                for (JsonElement e : programs) {
                    JsonObject p = e.getAsJsonObject();
                    if (p != program && program.get("series_id").getAsString().equals(str(p, "series_id"))) {
                        addRecording(p, true);
                    }
                }
            }
            return ok(created);
        }
        if (seg.length == 3 && "extend".equals(seg[2])) {
            for (JsonObject r : list) {
                if (seg[1].equals(str(r, "id"))) {
                    int minutes = Integer.parseInt(query.get("minutes"));
                    r.addProperty("recording_end_time", r.get("recording_end_time").getAsLong() + minutes * 60L);
                    r.addProperty("post_roll_duration", String.valueOf(minutes));
                    return ok(r);
                }
            }
        }
        if (seg.length == 3 && "stop".equals(seg[2])) { // an ongoing recording ends now and is kept
            for (JsonObject r : list) {
                if (seg[1].equals(str(r, "id")) && "ongoing".equals(str(r, "recording_status"))) {
                    r.addProperty("recording_end_time", System.currentTimeMillis() / 1000);
                    r.addProperty("recording_status", "recorded");
                    return new Response(204, null);
                }
            }
            return error(404, "404", "No ongoing recording " + seg[1]);
        }
        if ("DELETE".equals(method) && seg.length == 2) {
            return list.removeIf(r -> seg[1].equals(str(r, "id"))) ? new Response(204, null) : error(404, "404", "No recording " + seg[1]);
        }
        JsonObject program = seg.length == 2 && list.stream().noneMatch(r -> seg[1].equals(str(r, "id"))) ? replayableProgram(seg[1]) : null;
        if (program != null) {
            // A program that can be started over (or caught up) plays from the network's recording of it.
            JsonObject r = new JsonObject();
            r.addProperty("id", seg[1]);
            r.addProperty("program_id", seg[1]);
            r.addProperty("channel_id", str(program, "channel_id"));
            r.addProperty("name", str(program, "name"));
            r.add("recording_start_time", program.get("start_time"));
            r.add("recording_end_time", program.get("end_time"));
            r.addProperty("recording_status", program.get("end_time").getAsLong() <= System.currentTimeMillis() / 1000 ? "recorded" : "ongoing");
            return ok(r);
        }
        JsonObject all = new JsonObject();
        JsonArray items = new JsonArray();
        list.forEach(items::add);
        all.add("items", items);
        return seg.length == 1 ? ok(all) : item(all, seg);
    }

    private JsonObject addRecording(JsonObject program, boolean series) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        long start = program.get("start_time").getAsLong();
        long end = program.get("end_time").getAsLong();
        JsonObject r = new JsonObject();
        r.addProperty("id", "rec-n" + nextRecordingNumber++);
        r.addProperty("shared_id", "shr-" + program.get("id").getAsString());
        r.addProperty("channel_id", program.get("channel_id").getAsString());
        r.addProperty("program_id", program.get("id").getAsString());
        r.addProperty("name", program.get("name").getAsString());
        r.addProperty("series_id", str(program, "series_id"));
        r.addProperty("series_name", str(program, "series_name"));
        r.addProperty("is_series_recording", series);
        r.addProperty("recording_start_time", start);
        r.addProperty("recording_end_time", end);
        r.addProperty("recording_status", end <= now ? "recorded" : start <= now ? "ongoing" : "scheduled");
        for (JsonElement c : read("channels.json").getAsJsonArray("channels")) { // the channel's offers entitle the recording
            if (c.getAsJsonObject().get("id").getAsString().equals(r.get("channel_id").getAsString())) {
                r.add("sku_id", c.getAsJsonObject().get("offer_ids"));
            }
        }
        recordingList().add(r);
        return r;
    }

    private JsonObject defaultSeriesOptions(String seriesId, List<JsonObject> list) {
        JsonObject settings = new JsonObject();
        settings.addProperty("episodes", "all");
        settings.addProperty("channel_id", "any");
        settings.addProperty("extra_time_minutes", 0);
        JsonArray channels = new JsonArray();
        for (JsonObject r : list) {
            if (seriesId.equals(str(r, "series_id")) && !channels.contains(r.get("channel_id"))) {
                channels.add(r.get("channel_id"));
            }
        }
        JsonObject options = new JsonObject();
        options.addProperty("series_id", seriesId);
        options.add("settings", settings);
        options.add("default_settings", settings.deepCopy());
        options.add("channel_ids", channels);
        return options;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * The items of recently_watched.json, newest first, of the comma-separated {@code types} (all
     * when absent) and of the {@code hidden} flag when given, a page at a time (offset, limit).
     */
    private Response recentlyWatched(Map<String, String> query) throws IOException {
        String types = query.getOrDefault("types", "");
        List<String> wanted = types.isEmpty() ? List.of() : List.of(types.split(","));
        String hidden = query.get("hidden");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : read("recently_watched.json").getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            boolean itemHidden = item.has("hidden") && item.get("hidden").getAsBoolean();
            if ((wanted.isEmpty() || wanted.contains(item.get("ref_type").getAsString()))
                    && (hidden == null || Boolean.parseBoolean(hidden) == itemHidden)) {
                found.add(item);
            }
        }
        return page(found, query);
    }

    /** A page of the found items (offset, limit: default 100) with their total. */
    private Response page(List<JsonObject> found, Map<String, String> query) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
        JsonArray items = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            items.add(found.get(i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", found.size());
        out.add("items", items);
        return ok(out);
    }

    /** The first array member of a data file (its list of items). */
    private static JsonArray firstArray(JsonObject file) {
        for (Map.Entry<String, JsonElement> entry : file.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                return entry.getValue().getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    /** A movie's manifest; its stream_events (vod.json: position in ms, ID3 tag text) become the stream's events. */
    private Response vodManifest(String id) throws IOException {
        StringBuilder events = new StringBuilder();
        for (JsonElement e : read("vod.json").getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (id.equals(item.get("id").getAsString()) && item.has("stream_events")) {
                for (JsonElement event : item.getAsJsonArray("stream_events")) {
                    events.append("<Event presentationTime=\"").append(event.getAsJsonObject().get("time_ms").getAsLong())
                            .append("\">").append(event.getAsJsonObject().get("id3").getAsString()).append("</Event>");
                }
            }
        }
        return new Response(200, "<MPD type=\"static\">" + streamTracks("vod", id) + "<Period><EventStream schemeIdUri=\"www.nielsen.com:id3:v1\" timescale=\"1000\">"
                + events + "</EventStream></Period></MPD>");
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
        } else if (seg[seg.length - 1].equals("pin") || (seg.length == 4 && "verify".equals(seg[3]))) {
            return pin(method, seg, body);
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

    /**
     * profiles/<id>/pin (PUT: sets the profile's parental PIN, turns its PIN on and answers the
     * profile) and profiles/<id>/pin/verify (POST: 204 for the profile's PIN, 403 otherwise).
     */
    private Response pin(String method, String[] seg, String body) {
        JsonObject p = seg.length >= 3 && "pin".equals(seg[2]) ? find(seg[1]) : null;
        if (p == null) {
            return error(404, "REQ-2", "Unknown profiles call");
        }
        String pin = JsonParser.parseString(body).getAsJsonObject().get("pin").getAsString();
        String id = p.get("profile_id").getAsString();
        if (seg.length == 3 && "PUT".equals(method)) {
            if (!pin.matches("\\d{4}")) {
                return error(400, "PIN-2", "A PIN has four digits");
            }
            setParentalPin(id, pin);
            return ok(p);
        }
        if (seg.length == 4 && "POST".equals(method)) {
            return pin.equals(pins.get(id)) ? new Response(204, null) : error(403, "PIN-1", "Wrong PIN");
        }
        return error(404, "REQ-2", "Unknown profiles call");
    }

    /** Sets a profile's parental PIN and turns its PIN on. */
    public synchronized void setParentalPin(String profileId, String pin) {
        pins.put(profileId, pin);
        find(profileId).getAsJsonObject("account").addProperty("pin_enabled", true);
    }

    /** The parental PIN the server holds for a profile, or null. */
    public synchronized String parentalPin(String profileId) {
        return pins.get(profileId);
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
        /** A binary body (an image) instead of JSON. */
        byte[] bytes;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
