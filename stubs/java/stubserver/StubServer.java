package stubserver;

/*
 * Stand-in for every HTTP server the app talks to (none can be reached from here): the web app
 * API, the Thai address API, the DLTV lessons API, the log server, the IP lookup, the Firebase TC
 * host, the jarvis EPG API, and the stream/image/page hosts. One process, 127.0.0.1 only, JDK
 * HttpServer + Gson. Its data are the JSON files in stubs/data; what users do (members,
 * interests, likes, reminders, watches, ad clicks, log lines) is kept in memory.
 *
 * Run:    java -cp target/classes:<gson jar> stubserver.StubServer <port> [--data <dir>]
 *         (port 0 = any free port; the first line printed is "StubServer listening on port N")
 * In-process: int port = StubServer.start(0); ... StubServer.stop(port);
 * Failing on purpose: system property stubserver.fail = web app method names (comma-separated)
 * answered with 503, read at each request.
 * Data dir: --data <dir>, else system property stubserver.data, else stubs/data (relative to the
 * working directory).
 *
 * Paths (base = http://127.0.0.1:<port>/):
 *   POST /webapp/<method>         web app API, request class as JSON body (and getProvince/getCity/getDistrict)
 *   GET  /lessons/api/teachplan/list?ch=&subject=, teachplan/episode?id=, channels/program-list?ch=
 *   POST /logs/setLog             keeps the posted log line;  GET /logs/lines  -> JSON array of them
 *   GET  /ipify/?format=json      -> {"ip":"<caller>"} (plain text without format=json)
 *   POST /tchost/app.json         -> {"android_version","ios_version"}
 *   POST /epg/get_epgchannel, /epg/get_epgdata, /epg/get_recommend
 *   GET  /media/...               HLS playlists (*.m3u8) + segments (*.ts), PNG images; /media/403/... -> 403,
 *                                 anything not handed out -> 404
 *   GET  /pages/<name>.html       terms.html, privacy.html, ad.html
 *
 * App settings (system properties read where each constant stands; the default is the code's
 * own value). Point them here (appProperties(port) returns this map):
 *   dltv.webapp.url   WebAppServer, ThaiAddressServer     https://webapp.example/          -> <base>webapp/
 *   dltv.lessons.url  DLTVServer                          https://lessons.example/api/     -> <base>lessons/api/
 *   dltv.log.url      LogServer                           https://logs.example/            -> <base>logs/
 *   dltv.ipify.url    IPIFYServer                         https://api.ipify.org            -> <base>ipify/
 *   dltv.tchost.url   FirebaseTCHostServer                https://app-config.example/      -> <base>tchost/
 *   jarvis.url        jarvis.Globals.URL_JARVIS_SERVER, MyApplication, HomeActivity         -> <base>epg/
 *   dltv.site.url     https://dltv.ac.th (FeedItem, AppDataModel, VOD menus, feed covers)  -> <base>media
 *   dltv.www.url      https://www.dltv.ac.th (AppDataModel)                                 -> <base>media
 *   dltv.vod.url      https://dltv-edge.catcdn.cloud (FeedItem VOD streams)                 -> <base>media
 *   dltv.live.url     https://dltv-live-edge.catcdn.cloud (AppDataModel)                    -> <base>media
 *   dltv.media.url    https://media.example (VodMenuAdapter)                                -> <base>media
 * (the host URLs have no trailing slash: the code appends "/path".)
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    static final ZoneOffset TZ = ZoneOffset.ofHours(7);
    static final DateTimeFormatter STD = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE_SIZE = 10;
    static final int EPG_DAYS_BEFORE = 1, EPG_DAYS_AFTER = 8;

    private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();
    private static final Map<Integer, ExecutorService> EXECUTORS = new HashMap<>();
    private static volatile boolean verbose;

    // ------------------------------------------------------------------ start / stop

    public static void main(String[] args) throws IOException {
        int port = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--data") && i + 1 < args.length) {
                System.setProperty("stubserver.data", args[++i]);
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        verbose = true;
        int bound = start(port);
        System.out.println("StubServer listening on port " + bound + " (http://127.0.0.1:" + bound + "/, data "
                + dataDir().getAbsolutePath() + ")");
        System.out.flush();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        int bound = http.getAddress().getPort();
        StubServer stub = new StubServer("http://127.0.0.1:" + bound + "/", dataDir());
        http.createContext("/", stub::handle);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-" + bound);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        SERVERS.put(bound, http);
        EXECUTORS.put(bound, executor);
        return bound;
    }

    public static synchronized void stop(int port) {
        HttpServer http = SERVERS.remove(port);
        if (http != null) {
            http.stop(0);
            EXECUTORS.remove(port).shutdownNow();
        }
    }

    /** The app settings (system property name to value) that point the app at a server on port. */
    public static Map<String, String> appProperties(int port) {
        String base = "http://127.0.0.1:" + port + "/";
        Map<String, String> p = new LinkedHashMap<>();
        p.put("dltv.webapp.url", base + "webapp/");
        p.put("dltv.lessons.url", base + "lessons/api/");
        p.put("dltv.log.url", base + "logs/");
        p.put("dltv.ipify.url", base + "ipify/");
        p.put("dltv.tchost.url", base + "tchost/");
        p.put("jarvis.url", base + "epg/");
        for (String host : new String[]{"site", "www", "vod", "live", "media"}) {
            p.put("dltv." + host + ".url", base + "media");
        }
        return p;
    }

    static File dataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/data"));
    }

    // ------------------------------------------------------------------ data and state

    /** One EPG episode of a channel's schedule. */
    static final class Ep {
        long id;
        int channel;
        long program;
        long start, stop;
        JsonObject json; // the EpgData/FeedModel keys that do not change with time
        String catchUp;  // stream URL once it has aired
    }

    final String base;
    final File dir;
    final long t0; // load time, floored to the hour
    final Object lock = new Object();

    final Map<Integer, JsonObject> channels = new TreeMap<>();
    final Map<Long, JsonObject> programs = new LinkedHashMap<>();
    final List<Ep> episodes = new ArrayList<>();
    final Map<Long, Ep> episodeById = new HashMap<>();
    final List<JsonObject> feed = new ArrayList<>();
    final List<JsonObject> ads = new ArrayList<>();
    final JsonObject interests, lessons, appInfo;
    final JsonArray vodMenu, stickers, programTypes, provinces;
    final Map<Long, Integer> baseLikes = new HashMap<>(), baseViews = new HashMap<>();
    final Set<String> mediaPaths = ConcurrentHashMap.newKeySet();
    final Map<String, byte[]> imageCache = new ConcurrentHashMap<>();

    final Map<String, JsonObject> members = new LinkedHashMap<>();
    final Map<String, JsonObject> memberInterests = new HashMap<>();
    final Map<Long, Set<String>> likes = new HashMap<>();
    final Map<Long, Integer> watches = new HashMap<>();
    final Map<String, Map<Long, Integer>> reminders = new HashMap<>(); // uid -> id_program -> id_reminder
    int nextReminderId = 1;
    final List<JsonObject> watchLog = new ArrayList<>(), adClicks = new ArrayList<>();
    final List<JsonElement> logLines = new ArrayList<>();

    StubServer(String base, File dir) throws IOException {
        this.base = base;
        this.dir = dir;
        this.t0 = System.currentTimeMillis() / 3_600_000L * 3_600_000L;

        for (JsonElement e : load("channels.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            channels.put(c.get("id_channel").getAsInt(), c);
        }
        for (JsonElement e : load("programs.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            programs.put(p.get("id_program").getAsLong(), p);
        }
        buildEpg(load("epg.json").getAsJsonArray());
        for (JsonElement e : load("feed.json").getAsJsonArray()) {
            feed.add(feedItem(e.getAsJsonObject()));
        }
        for (JsonElement e : load("ads.json").getAsJsonArray()) {
            ads.add(e.getAsJsonObject());
        }
        interests = load("interests.json").getAsJsonObject();
        vodMenu = load("vod_menu.json").getAsJsonArray();
        stickers = load("stickers.json").getAsJsonArray();
        programTypes = load("program_types.json").getAsJsonArray();
        provinces = load("address.json").getAsJsonArray();
        lessons = load("lessons.json").getAsJsonObject();
        appInfo = load("app.json").getAsJsonObject();
        for (JsonElement e : load("members.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            members.put(m.get("firebaseUid").getAsString(), m);
            if (m.has("_interest")) {
                memberInterests.put(m.get("firebaseUid").getAsString(), m.getAsJsonObject("_interest"));
            }
        }
        registerLessonMedia();
        // hosts the app builds URLs on by itself (DLTV channel logos and live playlists)
        for (int i = 1; i <= 15; i++) {
            mediaPaths.add(String.format(Locale.US, "/media/upload/data/channels/%02d_channel_logo.png", i));
            mediaPaths.add(String.format(Locale.US, "/media/themes/default/assets/images/DLTV/logo-channel-%02d.png", i));
            mediaPaths.add(String.format(Locale.US, "/media/playlist/dltv%02d.m3u8", i));
        }
    }

    /** Reads a data file, puts this server's base in for ${BASE} and notes every media URL in it. */
    private JsonElement load(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8)
                .replace("${BASE}", base);
        JsonElement json = JsonParser.parseString(text);
        registerMedia(json);
        return json;
    }

    private void registerMedia(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                registerMedia(m.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                registerMedia(c);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            registerUrl(e.getAsString());
        }
    }

    private void registerUrl(String url) {
        if (url.startsWith(base + "media/")) {
            String path = "/" + url.substring(base.length());
            int q = path.indexOf('?');
            mediaPaths.add(q < 0 ? path : path.substring(0, q));
        }
    }

    private void registerLessonMedia() {
        walk(lessons, (key, value) -> {
            if (value.isEmpty() || !value.startsWith("/")) {
                return;
            }
            if (key.equals("video_path")) {
                mediaPaths.add("/media/vod" + value + "/master.m3u8");
            } else if (key.endsWith("_path")) {
                mediaPaths.add("/media" + value);
            }
        });
    }

    private static void walk(JsonElement e, java.util.function.BiConsumer<String, String> onString) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getValue().isJsonPrimitive()) {
                    onString.accept(m.getKey(), m.getValue().getAsString());
                } else {
                    walk(m.getValue(), onString);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                walk(c, onString);
            }
        }
    }

    static String fmt(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), TZ).format(STD);
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" in GMT+07:00, or null. */
    static Long parseTime(String s) {
        if (s == null) {
            return null;
        }
        try {
            s = s.trim();
            if (s.length() == 10) {
                return LocalDate.parse(s).atStartOfDay().toInstant(TZ).toEpochMilli();
            }
            return LocalDateTime.parse(s, STD).toInstant(TZ).toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Each channel repeats its day of slots from midnight (GMT+7), a day back to a week ahead. */
    private void buildEpg(JsonArray schedule) {
        long day0 = LocalDateTime.ofInstant(Instant.ofEpochMilli(t0), TZ).toLocalDate()
                .minusDays(EPG_DAYS_BEFORE).atStartOfDay().toInstant(TZ).toEpochMilli();
        for (JsonElement se : schedule) {
            JsonObject s = se.getAsJsonObject();
            int ch = s.get("id_channel").getAsInt();
            JsonObject channel = channels.get(ch);
            JsonArray slots = s.getAsJsonArray("slots");
            Map<Long, Integer> episodeNo = new HashMap<>();
            for (int d = 0; d < EPG_DAYS_BEFORE + EPG_DAYS_AFTER; d++) {
                long dayStart = day0 + d * 86_400_000L, t = dayStart;
                for (int k = 0; t < dayStart + 86_400_000L; k++) {
                    JsonObject slot = slots.get(k % slots.size()).getAsJsonObject();
                    long prog = slot.get("id_program").getAsLong();
                    JsonObject p = programs.get(prog);
                    Ep ep = new Ep();
                    ep.id = ch * 1_000_000L + d * 1000L + k;
                    ep.channel = ch;
                    ep.program = prog;
                    ep.start = t;
                    ep.stop = Math.min(t + slot.get("minutes").getAsLong() * 60_000L, dayStart + 86_400_000L);
                    int no = episodeNo.merge(prog, 1, Integer::sum);
                    ep.catchUp = base + "media/vod/epg/" + ep.id + "/master.m3u8";
                    registerUrl(ep.catchUp);
                    JsonObject o = new JsonObject();
                    o.addProperty("id_epg", ep.id);
                    o.addProperty("card_type", "topic");
                    o.addProperty("json_data", "");
                    o.add("epg_image", p.get("url_image_program"));
                    o.addProperty("nam_epg_th", str(p, "nam_program_th") + " ตอนที่ " + no);
                    o.addProperty("desc_epg_th", str(p, "desc_program_th"));
                    o.addProperty("epg_start", fmt(ep.start));
                    o.addProperty("epg_stop", fmt(ep.stop));
                    o.addProperty("epg_video_type", "HLS");
                    o.addProperty("url_live", str(channel, "url_live"));
                    o.addProperty("id_program", prog);
                    o.addProperty("id_channel", ch);
                    o.add("channel_image", channel.get("url_image"));
                    o.add("nam_channel_th", channel.get("nam_channel_th"));
                    o.addProperty("comments", 0);
                    o.addProperty("owner_id", 0);
                    o.addProperty("owner_name", "");
                    o.addProperty("owner_img", "");
                    o.addProperty("message", "");
                    o.add("community", p.get("community"));
                    o.add("timeshift", channel.get("timeshift"));
                    o.add("comment_off", channel.get("comment_off"));
                    o.add("channel_pin", channel.get("channel_pin"));
                    o.add("onair_desc", p.get("onair_desc"));
                    ep.json = o;
                    baseViews.put(ep.id, (int) (ep.id % 97) * 3);
                    episodes.add(ep);
                    episodeById.put(ep.id, ep);
                    t = ep.stop;
                }
            }
        }
        episodes.sort((a, b) -> Long.compare(a.start, b.start));
    }

    /** A feed.json entry: times placed relative to now, blanks filled from its program and channel. */
    private JsonObject feedItem(JsonObject item) {
        if (item.has("_start_min")) {
            long start = t0 + item.get("_start_min").getAsLong() * 60_000L;
            item.addProperty("epg_start", fmt(start));
            item.addProperty("epg_stop", fmt(start + item.get("_duration_min").getAsLong() * 60_000L));
        }
        if (item.has("json_data") && !item.get("json_data").isJsonPrimitive()) {
            item.addProperty("json_data", GSON.toJson(item.get("json_data")));
        }
        JsonObject p = item.has("id_program") ? programs.get(item.get("id_program").getAsLong()) : null;
        JsonObject c = item.has("id_channel") ? channels.get(item.get("id_channel").getAsInt()) : null;
        if (p != null) {
            fill(item, "community", p.get("community"));
            fill(item, "onair_desc", p.get("onair_desc"));
            fill(item, "epg_image", p.get("url_image_program"));
        }
        if (c != null) {
            fill(item, "channel_image", c.get("url_image"));
            fill(item, "nam_channel_th", c.get("nam_channel_th"));
            fill(item, "comment_off", c.get("comment_off"));
        }
        if (item.has("id_epg")) {
            long id = item.get("id_epg").getAsLong();
            baseLikes.put(id, intOr(item, "likes", 0));
            baseViews.put(id, intOr(item, "views", 0));
        }
        return item;
    }

    private static void fill(JsonObject o, String key, JsonElement value) {
        if (value != null && (!o.has(key) || o.get(key).isJsonNull())) {
            o.add(key, value);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(JsonElement body) {
        return json(200, body);
    }

    static Reply text(int status, String type, String body) {
        return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route(method, path, query(ex.getRequestURI().getRawQuery()), body, ex);
        } catch (HttpError e) {
            JsonObject err = new JsonObject();
            err.addProperty("status", false);
            err.addProperty("error", e.getMessage());
            reply = json(e.status, err);
            if (e.status == 405) {
                reply.headers.put("Allow", e.getMessage().substring(e.getMessage().indexOf(':') + 2));
            }
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("status", false);
            err.addProperty("error", String.valueOf(e));
            reply = json(500, err);
        }
        if (verbose) {
            System.out.println(method + " " + ex.getRequestURI() + " -> " + reply.status);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", reply.type);
        reply.headers.forEach(h::set);
        boolean head = method.equals("HEAD");
        if (head || reply.body.length == 0) {
            if (head) {
                h.set("Content-Length", String.valueOf(reply.body.length));
            }
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void allow(String method, String... allowed) {
        for (String a : allowed) {
            if (a.equals(method)) {
                return;
            }
        }
        throw new HttpError(405, "method not allowed: " + String.join(", ", allowed));
    }

    private static JsonObject body(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(s);
            if (!e.isJsonObject()) {
                throw new HttpError(400, "JSON object expected");
            }
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new HttpError(400, "malformed JSON: " + e.getMessage());
        }
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] body, HttpExchange ex) {
        if (path.startsWith("/webapp/")) {
            allow(method, "POST");
            return json(webapp(path.substring("/webapp/".length()), body(body)));
        }
        if (path.startsWith("/lessons/api/")) {
            allow(method, "GET", "HEAD");
            return lessons(path.substring("/lessons/api/".length()), q);
        }
        if (path.equals("/logs/setLog")) {
            allow(method, "POST");
            JsonObject line = body(body);
            synchronized (lock) {
                logLines.add(line);
            }
            return json(code(0));
        }
        if (path.equals("/logs/lines")) {
            allow(method, "GET", "HEAD");
            synchronized (lock) {
                JsonArray a = new JsonArray();
                logLines.forEach(a::add);
                return json(a);
            }
        }
        if (path.equals("/ipify/") || path.equals("/ipify")) {
            allow(method, "GET", "HEAD");
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if ("json".equals(q.get("format"))) {
                JsonObject o = new JsonObject();
                o.addProperty("ip", ip);
                return json(o);
            }
            return text(200, "text/plain; charset=utf-8", ip);
        }
        if (path.equals("/tchost/app.json")) {
            allow(method, "POST", "GET", "HEAD");
            return json(appInfo);
        }
        if (path.startsWith("/epg/")) {
            allow(method, "POST");
            return epg(path.substring("/epg/".length()), body(body));
        }
        if (path.startsWith("/media/")) {
            allow(method, "GET", "HEAD");
            return media(path, ex.getRequestHeaders().getFirst("Range"));
        }
        if (path.startsWith("/pages/")) {
            allow(method, "GET", "HEAD");
            String name = path.substring("/pages/".length());
            File f = new File(new File(dir, "pages"), name);
            if (name.matches("[a-z0-9_-]+\\.html") && f.isFile()) {
                try {
                    return new Reply(200, "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
                } catch (IOException e) {
                    throw new HttpError(500, e.toString());
                }
            }
            return notFound();
        }
        throw new HttpError(404, "no such path: " + path);
    }

    static Reply notFound() {
        return text(404, "text/html; charset=utf-8", "<html><body><h1>404 Not Found</h1></body></html>");
    }

    // ------------------------------------------------------------------ JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int intOr(JsonObject o, String key, int def) {
        Long v = longOf(o, key);
        return v == null ? def : v.intValue();
    }

    /** A number or a numeric string, else null. */
    static Long longOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        try {
            return e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : Long.parseLong(e.getAsString().trim());
        } catch (RuntimeException x) {
            return null;
        }
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement s : e.getAsJsonArray()) {
                if (s.isJsonPrimitive()) {
                    out.add(s.getAsString());
                }
            }
        }
        return out;
    }

    static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    /** A copy without the server's own keys (those starting with "_"). */
    static JsonObject open(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    static JsonObject code(int code, JsonElement data) {
        JsonObject o = code(code);
        o.add("data", data);
        return o;
    }

    static JsonObject msg(int code, String text, JsonElement desc) {
        JsonObject o = new JsonObject();
        o.addProperty("msgCode", code);
        o.addProperty("msgText", text);
        if (desc != null) {
            o.add("msgDesc", desc);
        }
        return o;
    }

    // ------------------------------------------------------------------ web app API

    private JsonObject webapp(String name, JsonObject req) {
        long now = System.currentTimeMillis();
        if (("," + System.getProperty("stubserver.fail", "") + ",").contains("," + name + ",")) {
            throw new HttpError(503, "unavailable: " + name);
        }
        synchronized (lock) {
            switch (name) {
                case "GetMember": return getMember(req);
                case "AddMember": return addMember(req);
                case "SetMember": return setMember(req);
                case "getMemberInterest": return getMemberInterest(req);
                case "setMemberInterest": return setMemberInterest(req);
                case "getClassType": return code(0, interests.get("class_type"));
                case "getKnowledgeType": return code(0, interests.get("knowledge_type"));
                case "getVodMenuList": return code(0, vodMenu);
                case "getFeedHome": return feedHome(req, now);
                case "GetFeedCommunity": return feedCommunity(req, now);
                case "getFeedLive": return feedLive(req, now);
                case "getFeedPostTopic": return feedPostTopic(req, now);
                case "getFeedEpg": return feedEpg(req, now);
                case "getProgramInfo": return programInfo(req, now);
                case "getProgramRelate": return programRelate(req, now);
                case "setEpgLikeFlag": return setLike(req);
                case "getEpgLikeCount": return likeCount(req);
                case "getEpgLikeFlag": return likeFlag(req);
                case "getAdvertise": return advertise(req);
                case "setAdsClick": return adsClick(req, now);
                case "getSearchList": return search(req, now);
                case "getEpgStickerSets": return code(0, stickers);
                case "getReminder": return getReminder(req, now);
                case "addReminder": return addReminder(req);
                case "deleteReminder": return deleteReminder(req);
                case "addTransactionWatch": return transactionWatch(req, now);
                case "getCommunity": return community(req);
                case "getProvince": return address(provinces, null, null, "province");
                case "getCity": return address(provinces, "cities", longOf(req, "province_id"), "city");
                case "getDistrict": return address(allCities(), "districts", longOf(req, "city_id"), "district");
                default: throw new HttpError(404, "no such method: " + name);
            }
        }
    }

    // members

    private JsonObject getMember(JsonObject req) {
        String uid = str(req, "firebaseUid");
        JsonObject m = members.get(uid);
        if (uid.isEmpty()) {
            return msg(1, "firebaseUid is required", null);
        }
        if (m == null) {
            return msg(1, "Member not found", null);
        }
        return msg(0, "OK", open(m));
    }

    private JsonObject addMember(JsonObject req) {
        String uid = str(req, "firebaseUid");
        if (uid.isEmpty()) {
            return msg(1, "firebaseUid is required", null);
        }
        if (members.containsKey(uid)) {
            return msg(2, "Member already exists", null);
        }
        JsonObject m = new JsonObject();
        m.addProperty("firebaseUid", uid);
        for (String k : new String[]{"first_name", "last_name", "dsp_name", "photo_uri", "email", "flg_gender",
                "dte_birth", "idcard", "phone_no", "zip", "district", "city", "province", "contact_address"}) {
            m.addProperty(k, req.has(k) && !req.get(k).isJsonNull() ? req.get(k).getAsString() : "");
        }
        m.addProperty("date_create", fmt(System.currentTimeMillis()));
        members.put(uid, m);
        return msg(0, "Member added", null);
    }

    private JsonObject setMember(JsonObject req) {
        String uid = str(req, "firebaseUid");
        JsonObject m = members.get(uid);
        if (m == null) {
            return msg(1, uid.isEmpty() ? "firebaseUid is required" : "Member not found", null);
        }
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (e.getKey().equals("firebaseUid") || e.getValue().isJsonNull() || !e.getValue().isJsonPrimitive()) {
                continue;
            }
            String v = e.getValue().getAsString();
            if (e.getKey().equals("dte_birth")) {
                v = birthDate(v);
            }
            m.addProperty(e.getKey(), v);
        }
        return msg(0, "Member updated", open(m));
    }

    /** The pickers send "y-m-d" ("--" when unset); members keep "yyyy-MM-dd HH:mm:ss". */
    static String birthDate(String v) {
        Matcher d = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2}).*").matcher(v.trim());
        if (!d.matches()) {
            return "";
        }
        return String.format(Locale.US, "%s-%02d-%02d 00:00:00", d.group(1),
                Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3)));
    }

    private JsonObject interestOf(String uid) {
        JsonObject saved = memberInterests.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("id_firebase_uid", uid);
        o.add("class_type", array(strings(saved, "class_type")));
        o.add("knowledge_type", array(strings(saved, "knowledge_type")));
        return o;
    }

    private JsonObject getMemberInterest(JsonObject req) {
        String uid = str(req, "id_firebase_uid");
        return uid.isEmpty() ? code(1, JsonNull.INSTANCE) : code(0, interestOf(uid));
    }

    private JsonObject setMemberInterest(JsonObject req) {
        String uid = str(req, "id_firebase_uid");
        if (uid.isEmpty()) {
            return code(1, JsonNull.INSTANCE);
        }
        JsonObject saved = new JsonObject();
        saved.add("class_type", array(strings(req, "class_type")));
        saved.add("knowledge_type", array(strings(req, "knowledge_type")));
        memberInterests.put(uid, saved);
        return code(0, interestOf(uid));
    }

    // feeds

    /** A feed item as one user sees it now: likes, views, reminder and live flags filled in. */
    private JsonObject feedOut(JsonObject item, String uid, long now) {
        JsonObject o = open(item);
        Long idEpg = longOf(item, "id_epg");
        if (idEpg != null && idEpg != 0) {
            o.addProperty("likes", likeCount(idEpg));
            o.addProperty("like_flag", likes.getOrDefault(idEpg, Set.of()).contains(uid) ? 1 : 0);
            o.addProperty("views", baseViews.getOrDefault(idEpg, 0) + watches.getOrDefault(idEpg, 0));
        }
        Long prog = longOf(item, "id_program");
        if (prog != null) {
            o.addProperty("flag_reminder", reminders.getOrDefault(uid, Map.of()).containsKey(prog));
        }
        if (!str(item, "url_live").isEmpty() && item.has("epg_start")) {
            Long start = parseTime(str(item, "epg_start")), stop = parseTime(str(item, "epg_stop"));
            o.addProperty("live_ep_flag", start != null && stop != null && start <= now && now < stop ? 1 : 0);
        }
        return o;
    }

    private JsonObject epOut(Ep ep, String uid, long now) {
        JsonObject o = ep.json.deepCopy();
        boolean live = ep.start <= now && now < ep.stop, aired = ep.stop <= now;
        o.addProperty("live_ep_flag", live ? 1 : 0);
        o.addProperty("ondemand", aired ? 1 : 0);
        o.addProperty("epg_video_url", aired || live ? ep.catchUp : "");
        o.addProperty("likes", likeCount(ep.id));
        o.addProperty("like_flag", likes.getOrDefault(ep.id, Set.of()).contains(uid) ? 1 : 0);
        o.addProperty("views", baseViews.getOrDefault(ep.id, 0) + watches.getOrDefault(ep.id, 0));
        o.addProperty("flag_reminder", reminders.getOrDefault(uid, Map.of()).containsKey(ep.program));
        return o;
    }

    private JsonArray page(List<JsonObject> items, JsonObject req, String uid, long now) {
        int rank = Math.max(0, intOr(req, "rank", 0));
        JsonArray out = new JsonArray();
        for (int i = rank; i < items.size() && i < rank + PAGE_SIZE; i++) {
            out.add(feedOut(items.get(i), uid, now));
        }
        return out;
    }

    /** The community name of a program type id; null for 0 and 99 (everything). */
    private String communityOf(int programTypeId) {
        if (programTypeId == 0 || programTypeId == 99) {
            return null;
        }
        for (JsonElement e : programTypes) {
            if (e.getAsJsonObject().get("program_type_id").getAsInt() == programTypeId) {
                return str(e.getAsJsonObject(), "community_name");
            }
        }
        return "\u0000"; // unknown type: matches nothing
    }

    private static boolean isAd(JsonObject item) {
        return str(item, "card_type").startsWith("advertise");
    }

    private JsonObject feedHome(JsonObject req, long now) {
        String community = communityOf(intOr(req, "program_type_id", 0));
        Set<String> tags = new HashSet<>(strings(req, "tag"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : feed) {
            if (community != null && !isAd(item) && !community.equals(str(item, "community"))) {
                continue;
            }
            List<String> itemTags = strings(item, "_tags");
            if (!tags.isEmpty() && !itemTags.isEmpty() && Collections.disjoint(tags, itemTags)) {
                continue;
            }
            items.add(item);
        }
        return code(0, page(items, req, str(req, "id_firebase_uid"), now));
    }

    private JsonObject feedCommunity(JsonObject req, long now) {
        String community = communityOf(intOr(req, "program_type_id", 0));
        int channel = intOr(req, "class_type_id", 0);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : feed) {
            if (isAd(item) || str(item, "card_type").equals("community")) {
                continue;
            }
            if ((community == null || community.equals(str(item, "community")))
                    && (channel == 0 || channel == intOr(item, "id_channel", 0))) {
                items.add(item);
            }
        }
        return code(0, page(items, req, str(req, "id_firebase_uid"), now));
    }

    /** What every channel is airing now. */
    private JsonObject feedLive(JsonObject req, long now) {
        String community = communityOf(intOr(req, "program_type_id", 0));
        JsonArray out = new JsonArray();
        for (int ch : channels.keySet()) {
            for (Ep ep : episodes) {
                if (ep.channel == ch && ep.start <= now && now < ep.stop
                        && (community == null || community.equals(str(ep.json, "community")))) {
                    out.add(epOut(ep, "", now));
                }
            }
        }
        return code(0, out);
    }

    private JsonObject feedPostTopic(JsonObject req, long now) {
        Long postId = longOf(req, "post_id");
        for (JsonObject item : feed) {
            if (postId != null && postId.equals(longOf(item, "id_post"))) {
                JsonArray a = new JsonArray();
                a.add(feedOut(item, str(req, "id_firebase_uid"), now));
                return code(0, a);
            }
        }
        return code(1, new JsonArray());
    }

    private JsonObject feedEpg(JsonObject req, long now) {
        Long id = longOf(req, "id_epg");
        JsonArray a = new JsonArray();
        if (id != null) {
            for (JsonObject item : feed) {
                if (id.equals(longOf(item, "id_epg"))) {
                    a.add(feedOut(item, "", now));
                    return code(0, a);
                }
            }
            Ep ep = episodeById.get(id);
            if (ep != null) {
                a.add(epOut(ep, "", now));
                return code(0, a);
            }
        }
        return code(1, a);
    }

    // programs

    /** The program's next airing, or its last one when none is ahead. */
    private Ep nextEpisode(long program, long now) {
        Ep last = null;
        for (Ep ep : episodes) {
            if (ep.program == program) {
                if (ep.start > now) {
                    return ep;
                }
                last = ep;
            }
        }
        return last;
    }

    private JsonObject programInfo(JsonObject req, long now) {
        Long id = longOf(req, "id_program");
        JsonObject p = id == null ? null : programs.get(id);
        if (p == null) {
            return code(1, new JsonArray());
        }
        JsonObject o = new JsonObject();
        o.addProperty("id_program", id);
        o.add("url_image_program", p.get("url_image_program"));
        o.add("nam_program_th", p.get("nam_program_th"));
        o.add("desc_program_th", p.get("desc_program_th"));
        o.add("id_channel", p.get("id_channel"));
        o.add("nam_channel_th", channels.get(p.get("id_channel").getAsInt()).get("nam_channel_th"));
        o.add("onair_desc", p.get("onair_desc"));
        Ep next = nextEpisode(id, now);
        o.addProperty("epg_start", next == null ? "" : fmt(next.start));
        JsonArray a = new JsonArray();
        a.add(o);
        return code(0, a);
    }

    /** Aired episodes of the program (newest first), then its feed topics, each with its video. */
    private JsonObject programRelate(JsonObject req, long now) {
        Long id = longOf(req, "id_program");
        JsonObject p = id == null ? null : programs.get(id);
        if (p == null) {
            return code(1, new JsonArray());
        }
        JsonObject channel = channels.get(p.get("id_channel").getAsInt());
        List<JsonObject> related = new ArrayList<>();
        for (int i = episodes.size() - 1; i >= 0 && related.size() < 10; i--) {
            Ep ep = episodes.get(i);
            if (ep.program == id && ep.stop <= now) {
                related.add(epOut(ep, "", now));
            }
        }
        for (JsonObject item : feed) {
            if (id.equals(longOf(item, "id_program")) && !str(item, "epg_video_url").isEmpty()) {
                related.add(feedOut(item, "", now));
            }
        }
        JsonArray out = new JsonArray();
        int order = 1;
        for (JsonObject e : related) {
            JsonObject o = new JsonObject();
            o.addProperty("id_epg", e.get("id_epg").getAsLong());
            o.addProperty("id_channel", str(e, "id_channel"));
            o.addProperty("id_program", str(e, "id_program"));
            o.add("url_image_channel", channel.get("url_image"));
            o.add("url_image_program", p.get("url_image_program"));
            o.add("url_image_epg", e.get("epg_image"));
            o.add("nam_epg_th", e.get("nam_epg_th"));
            o.add("desc_epg_th", e.get("desc_epg_th"));
            o.add("epg_start", e.get("epg_start"));
            o.add("epg_stop", e.get("epg_stop"));
            JsonObject video = new JsonObject();
            video.addProperty("order", 1);
            video.add("url_image", e.get("epg_image"));
            video.add("video_name", e.get("nam_epg_th"));
            video.addProperty("video_type", "HLS");
            video.add("video_url", e.get("epg_video_url"));
            JsonArray videos = new JsonArray();
            videos.add(video);
            o.add("videos", videos);
            o.addProperty("video_type", "HLS");
            o.add("video_url", e.get("epg_video_url"));
            o.addProperty("order", order++);
            o.add("views", e.get("views"));
            o.add("likes", e.get("likes"));
            o.addProperty("comments", intOr(e, "comments", 0));
            out.add(o);
        }
        return code(0, out);
    }

    // likes and watches (per episode)

    private int likeCount(long idEpg) {
        return baseLikes.getOrDefault(idEpg, 0) + likes.getOrDefault(idEpg, Set.of()).size();
    }

    private JsonObject setLike(JsonObject req) {
        String uid = str(req, "id_firebase_uid");
        Long id = longOf(req, "id_epg");
        JsonObject o = new JsonObject();
        if (uid.isEmpty() || id == null) {
            o.addProperty("flag", false);
            return o;
        }
        Set<String> users = likes.computeIfAbsent(id, k -> new HashSet<>());
        if (intOr(req, "flag", 0) == 1) {
            users.add(uid);
        } else {
            users.remove(uid);
        }
        o.addProperty("flag", true);
        return o;
    }

    private JsonObject likeCount(JsonObject req) {
        Long id = longOf(req, "id_epg");
        JsonObject o = new JsonObject();
        o.addProperty("count", id == null ? 0 : likeCount(id));
        return o;
    }

    private JsonObject likeFlag(JsonObject req) {
        Long id = longOf(req, "id_epg");
        JsonObject o = new JsonObject();
        o.addProperty("flag", id != null && likes.getOrDefault(id, Set.of()).contains(str(req, "id_firebase_uid")));
        return o;
    }

    private JsonObject transactionWatch(JsonObject req, long now) {
        Long id = longOf(req, "id_epg");
        if (id == null) {
            return code(1);
        }
        int views = watches.merge(id, 1, Integer::sum);
        JsonObject w = req.deepCopy();
        w.addProperty("time", fmt(now));
        watchLog.add(w);
        return code(0, new JsonPrimitive(baseViews.getOrDefault(id, 0) + views));
    }

    // ads

    /** Ads for the screen whose tags meet the request's tags (untargeted ads always). */
    private JsonObject advertise(JsonObject req) {
        String screen = str(req, "app_screen");
        List<String> tags = strings(req, "tag");
        JsonArray out = new JsonArray();
        for (JsonObject ad : ads) {
            List<String> screens = strings(ad, "_screens"), adTags = strings(ad, "_tags");
            if ((screens.isEmpty() || screens.contains(screen))
                    && (adTags.isEmpty() || !Collections.disjoint(adTags, tags))) {
                out.add(open(ad));
            }
        }
        return out.size() == 0 ? code(1, out) : code(0, out);
    }

    private JsonObject adsClick(JsonObject req, long now) {
        JsonObject c = req.deepCopy();
        c.addProperty("time", fmt(now));
        adClicks.add(c);
        return code(0, new JsonPrimitive(adClicks.size()));
    }

    // search

    private JsonObject search(JsonObject req, long now) {
        String keyword = str(req, "keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        if (keyword.isEmpty()) {
            return code(0, out);
        }
        Predicate<JsonObject> hit = o -> {
            for (String k : new String[]{"nam_epg_th", "desc_epg_th", "nam_channel_th", "community", "message"}) {
                if (str(o, k).toLowerCase(Locale.ROOT).contains(keyword)) {
                    return true;
                }
            }
            return false;
        };
        for (JsonObject item : feed) {
            String type = str(item, "card_type");
            if ((type.equals("topic") || type.equals("story") || type.equals("vod")) && hit.test(item)) {
                out.add(withOrder(feedOut(item, "", now)));
            }
        }
        for (Ep ep : episodes) {
            if (out.size() >= 30) {
                break;
            }
            if (Math.abs(ep.start - now) < 86_400_000L && hit.test(ep.json)) {
                out.add(withOrder(epOut(ep, "", now)));
            }
        }
        return code(0, out);
    }

    private JsonObject withOrder(JsonObject o) {
        o.addProperty("channel_order", intOr(o, "id_channel", 0));
        return o;
    }

    // reminders (per user and program)

    private JsonObject reminderItem(int idReminder, long program, long now) {
        JsonObject p = programs.get(program);
        Ep ep = nextEpisode(program, now);
        JsonObject o = ep == null ? new JsonObject() : epOut(ep, "", now);
        o.addProperty("id_reminder", idReminder);
        o.add("url_image_program", p.get("url_image_program"));
        o.add("nam_program_th", p.get("nam_program_th"));
        o.add("desc_program_th", p.get("desc_program_th"));
        o.add("onair_desc", p.get("onair_desc"));
        o.add("url_image_channel", channels.get(p.get("id_channel").getAsInt()).get("url_image"));
        o.addProperty("id_program", program);
        o.add("id_channel", p.get("id_channel"));
        return o;
    }

    private JsonObject getReminder(JsonObject req, long now) {
        JsonArray out = new JsonArray();
        reminders.getOrDefault(str(req, "id_firebase_uid"), Map.of())
                .forEach((program, id) -> out.add(reminderItem(id, program, now)));
        return code(0, out);
    }

    private JsonObject addReminder(JsonObject req) {
        String uid = str(req, "id_firebase_uid");
        Long program = longOf(req, "id_program");
        if (uid.isEmpty() || program == null || !programs.containsKey(program)) {
            return code(1, new JsonPrimitive(0));
        }
        Map<Long, Integer> mine = reminders.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        Integer id = mine.get(program);
        if (id == null) {
            id = nextReminderId++;
            mine.put(program, id);
        }
        return code(0, new JsonPrimitive(id));
    }

    private JsonObject deleteReminder(JsonObject req) {
        Map<Long, Integer> mine = reminders.get(str(req, "id_firebase_uid"));
        Long program = longOf(req, "id_program");
        boolean removed = mine != null && program != null && mine.remove(program) != null;
        return removed ? code(0, new JsonPrimitive(1)) : code(1, new JsonPrimitive(0));
    }

    // communities and addresses

    private JsonObject community(JsonObject req) {
        String uid = str(req, "id_firebase_uid");
        JsonArray out = new JsonArray();
        for (JsonElement e : programTypes) {
            JsonObject t = open(e.getAsJsonObject());
            String name = str(t, "community_name");
            int count = intOr(e.getAsJsonObject(), "_members", 0);
            for (JsonObject i : memberInterests.values()) {
                if (strings(i, "knowledge_type").contains(name)) {
                    count++;
                }
            }
            t.addProperty("member_count", count);
            t.addProperty("joined_flag", strings(memberInterests.get(uid), "knowledge_type").contains(name) ? 1 : 0);
            out.add(t);
        }
        return msg(0, "OK", out);
    }

    private JsonArray allCities() {
        JsonArray all = new JsonArray();
        for (JsonElement p : provinces) {
            all.addAll(p.getAsJsonObject().getAsJsonArray("cities"));
        }
        return all;
    }

    /** The entries of a level (province, city, district), optionally the children of one parent id. */
    private JsonObject address(JsonArray parents, String childKey, Long parentId, String level) {
        JsonArray source;
        if (childKey == null) {
            source = parents;
        } else {
            String parentLevel = level.equals("city") ? "province" : "city";
            source = null;
            for (JsonElement p : parents) {
                if (parentId != null && parentId.equals(longOf(p.getAsJsonObject(), parentLevel + "_id"))) {
                    source = p.getAsJsonObject().getAsJsonArray(childKey);
                }
            }
            if (source == null) {
                return code(1, new JsonArray());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : source) {
            JsonObject o = new JsonObject();
            o.add(level + "_id", e.getAsJsonObject().get(level + "_id"));
            o.add(level + "_name", e.getAsJsonObject().get(level + "_name"));
            out.add(o);
        }
        return code(0, out);
    }

    // ------------------------------------------------------------------ lessons API (DLTV)

    private Reply lessons(String path, Map<String, String> q) {
        switch (path) {
            case "teachplan/list": {
                String ch = need(q, "ch"), subject = need(q, "subject");
                for (JsonElement e : lessons.getAsJsonArray("teachplans")) {
                    JsonObject tp = e.getAsJsonObject();
                    if (ch.equals(str(tp, "teachplan_channel_id")) && subject.equals(str(tp, "teachplan_subject"))) {
                        return json(dltv(true, "", tp));
                    }
                }
                return json(404, dltv(false, "teachplan not found", JsonNull.INSTANCE));
            }
            case "teachplan/episode": {
                JsonObject detail = episodeDetail(need(q, "id"));
                return detail == null ? json(404, dltv(false, "episode not found", JsonNull.INSTANCE))
                        : json(dltv(true, "", detail));
            }
            case "channels/program-list": {
                JsonElement list = lessons.getAsJsonObject("programs").get(need(q, "ch"));
                JsonObject o = dltv(list != null, list != null ? "" : "channel not found",
                        list != null ? list : new JsonArray());
                o.addProperty("rows", list != null ? list.getAsJsonArray().size() : 0);
                return json(list != null ? 200 : 404, o);
            }
            default:
                throw new HttpError(404, "no such path: /lessons/api/" + path);
        }
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) {
            throw new HttpError(400, "query parameter " + key + " is required");
        }
        return v;
    }

    private static JsonObject dltv(boolean status, String error, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", error);
        o.add("data", data);
        return o;
    }

    private JsonObject episodeDetail(String episodeId) {
        for (JsonElement e : lessons.getAsJsonArray("teachplans")) {
            JsonObject tp = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> l : tp.getAsJsonObject("lessons").entrySet()) {
                JsonObject lesson = l.getValue().getAsJsonObject();
                for (Map.Entry<String, JsonElement> p : lesson.getAsJsonObject("periods").entrySet()) {
                    JsonObject period = p.getValue().getAsJsonObject();
                    for (Map.Entry<String, JsonElement> x : period.getAsJsonObject("episodes").entrySet()) {
                        JsonObject ep = x.getValue().getAsJsonObject();
                        if (!episodeId.equals(str(ep, "episode_id"))) {
                            continue;
                        }
                        JsonObject d = new JsonObject();
                        for (String k : new String[]{"channel_id", "channel_name", "channel_name_for", "channel_logo_path",
                                "channel_url", "channel_stream_url", "channel_active"}) {
                            d.add(k, tp.get(k));
                        }
                        for (String k : new String[]{"lesson_id", "lesson_name", "lesson_order", "lesson_status"}) {
                            d.add(k, lesson.get(k));
                        }
                        for (String k : new String[]{"period_id", "period_name", "period_order", "period_status"}) {
                            d.add(k, period.get(k));
                        }
                        for (String k : new String[]{"episode_id", "episode_name", "episode_media", "episode_order",
                                "episode_datestart", "episode_status", "files", "videos"}) {
                            d.add(k, ep.get(k));
                        }
                        return d;
                    }
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ EPG API (jarvis)

    private static final String[] CHANNEL_KEYS = {"id_channel", "channel_id", "idChannel", "channelId", "channel", "ch"};
    private static final String[] FROM_KEYS = {"date_start", "start_date", "dateStart", "from_date", "fromDate", "from", "start", "epg_start"};
    private static final String[] TO_KEYS = {"date_stop", "stop_date", "dateStop", "to_date", "toDate", "to", "stop", "end", "epg_stop"};

    /**
     * get_epgdata takes {"id_channel": n, "date_start": "...", "date_stop": "..."}; other key
     * spellings of the three are read too, and failing those the number and the two strings in order.
     */
    private Reply epg(String name, JsonObject req) {
        long now = System.currentTimeMillis();
        synchronized (lock) {
            switch (name) {
                case "get_epgchannel": {
                    JsonArray out = new JsonArray();
                    for (JsonObject c : channels.values()) {
                        JsonObject o = new JsonObject();
                        o.add("id_channel", c.get("id_channel"));
                        o.add("nam_channel_th", c.get("nam_channel_th"));
                        o.add("url_image", c.get("url_image"));
                        out.add(o);
                    }
                    return json(code(0, out));
                }
                case "get_epgdata": {
                    Long ch = null;
                    String from = null, to = null;
                    for (String k : CHANNEL_KEYS) {
                        ch = ch != null ? ch : longOf(req, k);
                    }
                    for (String k : FROM_KEYS) {
                        from = from != null ? from : (req.has(k) ? str(req, k) : null);
                    }
                    for (String k : TO_KEYS) {
                        to = to != null ? to : (req.has(k) ? str(req, k) : null);
                    }
                    List<String> texts = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                        JsonElement v = e.getValue();
                        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && ch == null) {
                            ch = v.getAsLong();
                        } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                            texts.add(v.getAsString());
                        }
                    }
                    from = from != null ? from : texts.size() > 0 ? texts.get(0) : null;
                    to = to != null ? to : texts.size() > 1 ? texts.get(1) : null;
                    Long fromMs = parseTime(from), toMs = parseTime(to);
                    if (ch == null || fromMs == null || toMs == null) {
                        throw new HttpError(400, "id_channel, date_start and date_stop (yyyy-MM-dd[ HH:mm:ss]) are required");
                    }
                    JsonArray out = new JsonArray();
                    for (Ep ep : episodes) {
                        if (ep.channel == ch && ep.start < toMs && ep.stop > fromMs) {
                            out.add(epOut(ep, "", now));
                        }
                    }
                    JsonObject data = new JsonObject();
                    data.add("epg_data", out);
                    return json(code(0, data));
                }
                case "get_recommend": {
                    String uid = null;
                    for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                        if (uid == null && e.getValue().isJsonPrimitive()) {
                            uid = e.getValue().getAsString();
                        }
                    }
                    List<String> liked = strings(memberInterests.get(uid), "knowledge_type");
                    JsonArray out = new JsonArray();
                    for (JsonObject p : programs.values()) {
                        if ((p.has("_recommend") && p.get("_recommend").getAsBoolean()) || liked.contains(str(p, "community"))) {
                            JsonObject o = new JsonObject();
                            o.add("id_program", p.get("id_program"));
                            out.add(o);
                        }
                    }
                    return json(code(0, out));
                }
                default:
                    throw new HttpError(404, "no such path: /epg/" + name);
            }
        }
    }

    // ------------------------------------------------------------------ media

    private static final Pattern SEGMENT = Pattern.compile("(.*/)([^/]+)_(\\d+)\\.ts");

    private Reply media(String path, String range) {
        if (path.startsWith("/media/403/")) {
            return text(403, "text/html; charset=utf-8", "<html><body><h1>403 Forbidden</h1></body></html>");
        }
        long now = System.currentTimeMillis();
        if (path.endsWith(".m3u8")) {
            if (!mediaPaths.contains(path)) {
                return notFound();
            }
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".m3u8".length());
            String list = isLive(path) ? Media.livePlaylist(name, now) : Media.vodPlaylist(name);
            return text(200, "application/vnd.apple.mpegurl", list);
        }
        Matcher m = SEGMENT.matcher(path);
        if (m.matches()) {
            String playlist = m.group(1) + m.group(2) + ".m3u8";
            long n;
            try {
                n = Long.parseLong(m.group(3));
            } catch (NumberFormatException e) {
                return notFound();
            }
            boolean ok = mediaPaths.contains(playlist) && (isLive(playlist)
                    ? Math.abs(n - Media.liveSequence(now)) <= 30 : n < Media.VOD_SEGMENTS);
            return ok ? ranged(new Reply(200, "video/mp2t", Media.segment(n)), range) : notFound();
        }
        if ((path.endsWith(".png") || path.endsWith(".jpg")) && mediaPaths.contains(path)) {
            return ranged(new Reply(200, "image/png", imageCache.computeIfAbsent(path, p -> Media.png(p, 160, 90))), range);
        }
        return notFound();
    }

    private static boolean isLive(String playlist) {
        return playlist.startsWith("/media/live/") || playlist.startsWith("/media/playlist/");
    }

    /** Honours "Range: bytes=a-b" as a file server does. */
    private static Reply ranged(Reply full, String range) {
        full.headers.put("Accept-Ranges", "bytes");
        if (range == null) {
            return full;
        }
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        int len = full.body.length;
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return full;
        }
        long from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, len - Long.parseLong(m.group(2)));
            to = len - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
        }
        if (from >= len || from > to) {
            Reply r = new Reply(416, full.type, new byte[0]);
            r.headers.put("Content-Range", "bytes */" + len);
            return r;
        }
        byte[] part = java.util.Arrays.copyOfRange(full.body, (int) from, (int) to + 1);
        Reply r = new Reply(206, full.type, part);
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
        return r;
    }
}
