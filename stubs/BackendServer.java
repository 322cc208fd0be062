/*
 * Stand-in for the app's own backend (CampusHelper.resolveServerBase() + "/api/app/..."), which
 * cannot be reached from here. Plain JDK: com.sun.net.httpserver plus a tiny JSON reader/writer.
 *
 * State is real, not canned: the remote config, the announcements and the latest release come
 * from data files in the data directory (default ./stubs, or -Dbackend.data=DIR), re-read on every
 * request; feedback is stored per clientId in memory (newest first) and can be answered through
 * the admin path; feature use, daily usage, downloads and install reports are counted.
 *
 *   GET  /api/app/config?channel=formal&_=...       backend-config.json, served byte for byte
 *   GET  /api/app/feedback/mine?clientId=...        {"items":[{id,created,message,contact,reply,repliedAt}]}
 *   POST /api/app/feedback                          {message,contact,kind,versionName,androidVersion,deviceModel,clientId}
 *   POST /api/admin/feedback/reply                  {id,reply}  (operator side, the app never calls it)
 *   POST /api/app/feature                           {installId,day,feature,versionCode,channel}
 *   POST /api/app/usage                             {installId,day,versionCode,channel}
 *   GET  /api/app/announcement                      newest active entry of backend-announcement.json, 204 if none
 *   GET  /api/app/release/latest?versionCode=N      backend-release.json, 204 if N is not older
 *   GET  /api/app/release/download/<file>           generated APK bytes with Content-Length
 *   POST /api/app/install                           {installId,account,email,versionCode,channel}
 * Errors answer {"message":"..."} with 400/404/405/503.
 *
 * Run: java stubs/BackendServer.java [port]   (default 8803; tests call start(0) in-process)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String APP = "/api/app/";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path data;
    private final AtomicInteger feedbackIds = new AtomicInteger();
    private final Map<String, List<Map<String, Object>>> feedback = new HashMap<>();
    private final Map<String, AtomicInteger> features = new ConcurrentHashMap<>();
    private final Map<Long, AtomicInteger> installs = new ConcurrentHashMap<>();
    private final AtomicInteger usage = new AtomicInteger();
    private final AtomicInteger downloadRequests = new AtomicInteger();
    private final AtomicInteger downloadsServed = new AtomicInteger();
    private final Map<String, byte[]> apkCache = new ConcurrentHashMap<>();

    private BackendServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty("backend.data", "stubs")));
    }

    /** Same, reading backend-config.json, backend-announcement.json and backend-release.json from dataDir. */
    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Accepted POST /api/app/feature uploads for this feature name. */
    public int featureCount(String feature) { AtomicInteger n = features.get(feature); return n == null ? 0 : n.get(); }

    /** Accepted POST /api/app/usage uploads. */
    public int usageCount() { return usage.get(); }

    /** Accepted POST /api/app/install reports for this version code. */
    public int installReports(long versionCode) { AtomicInteger n = installs.get(versionCode); return n == null ? 0 : n.get(); }

    /** APK downloads sent in full (failed attempts are not counted). */
    public int downloadsServed() { return downloadsServed.get(); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8803);
        System.out.println("app backend stand-in on http://127.0.0.1:" + s.port() + " (data " + s.data.toAbsolutePath() + ")");
    }

    // ---- routing -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            boolean get = method.equals("GET"), post = method.equals("POST");
            if (path.equals(APP + "config")) { if (get) config(ex, q); else notAllowed(ex); }
            else if (path.equals(APP + "feedback/mine")) { if (get) myFeedback(ex, q); else notAllowed(ex); }
            else if (path.equals(APP + "feedback")) { if (post) submitFeedback(ex, body(ex)); else notAllowed(ex); }
            else if (path.equals("/api/admin/feedback/reply")) { if (post) reply(ex, body(ex)); else notAllowed(ex); }
            else if (path.equals(APP + "feature")) { if (post) feature(ex, body(ex)); else notAllowed(ex); }
            else if (path.equals(APP + "usage")) { if (post) usage(ex, body(ex)); else notAllowed(ex); }
            else if (path.equals(APP + "announcement")) { if (get) announcement(ex); else notAllowed(ex); }
            else if (path.equals(APP + "release/latest")) { if (get) latest(ex, q); else notAllowed(ex); }
            else if (path.startsWith(APP + "release/download/")) {
                if (get) download(ex, path.substring((APP + "release/download/").length())); else notAllowed(ex);
            }
            else if (path.equals(APP + "install")) { if (post) install(ex, body(ex)); else notAllowed(ex); }
            else error(ex, 404, "not found: " + path);
        } catch (BadRequest e) {
            error(ex, 400, e.getMessage());
        } catch (RuntimeException e) {
            error(ex, 500, "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void config(HttpExchange ex, Map<String, String> q) throws IOException {
        String channel = q.get("channel");
        if (channel == null || channel.isEmpty()) throw new BadRequest("缺少 channel");
        if (!channel.equals("formal")) { error(ex, 404, "unknown channel: " + channel); return; }
        Path file = data.resolve("backend-config.json");
        if (!Files.isRegularFile(file)) { error(ex, 503, "config not published"); return; }
        send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
    }

    private void myFeedback(HttpExchange ex, Map<String, String> q) throws IOException {
        String client = q.get("clientId");
        if (client == null || client.isBlank()) throw new BadRequest("缺少 clientId");
        List<Object> items = new ArrayList<>();
        synchronized (feedback) { for (Map<String, Object> m : feedback.getOrDefault(client, List.of())) items.add(new LinkedHashMap<>(m)); }
        json(ex, 200, obj("items", items));
    }

    private void submitFeedback(HttpExchange ex, Map<String, Object> b) throws IOException {
        String client = str(b, "clientId"), message = str(b, "message"), contact = str(b, "contact");
        if (client == null || client.isBlank()) throw new BadRequest("缺少 clientId");
        if (message == null || message.isBlank()) throw new BadRequest("请先填写问题描述");
        if (contact == null) contact = "";
        if (message.length() > 2000 || contact.length() > 100) throw new BadRequest("问题最多 2000 字，联系方式最多 100 字");
        String kind = Objects.requireNonNullElse(str(b, "kind"), "feedback");
        if (!kind.equals("feedback") && !kind.equals("crash")) throw new BadRequest("未知的反馈类型：" + kind);
        int id = feedbackIds.incrementAndGet();
        String created = LocalDateTime.now().format(TIME);
        Map<String, Object> item = obj("id", id, "created", created, "message", message.trim(), "contact", contact.trim(),
                "kind", kind, "versionName", Objects.requireNonNullElse(str(b, "versionName"), ""),
                "reply", "", "repliedAt", "");
        synchronized (feedback) { feedback.computeIfAbsent(client, k -> new ArrayList<>()).add(0, item); }
        json(ex, 200, obj("ok", true, "id", id, "created", created));
    }

    private void reply(HttpExchange ex, Map<String, Object> b) throws IOException {
        Long id = num(b, "id");
        String text = str(b, "reply");
        if (id == null || text == null || text.isBlank()) throw new BadRequest("需要 id 和 reply");
        synchronized (feedback) {
            for (List<Map<String, Object>> list : feedback.values())
                for (Map<String, Object> item : list)
                    if (((Integer) item.get("id")) == id.longValue()) {
                        item.put("reply", text.trim());
                        item.put("repliedAt", LocalDateTime.now().format(TIME));
                        json(ex, 200, obj("ok", true));
                        return;
                    }
        }
        error(ex, 404, "没有这条反馈：" + id);
    }

    private void feature(HttpExchange ex, Map<String, Object> b) throws IOException {
        String feature = stats(b);
        if (feature == null || feature.isBlank()) throw new BadRequest("缺少 feature");
        features.computeIfAbsent(feature, k -> new AtomicInteger()).incrementAndGet();
        json(ex, 200, obj("ok", true));
    }

    private void usage(HttpExchange ex, Map<String, Object> b) throws IOException {
        stats(b);
        usage.incrementAndGet();
        json(ex, 200, obj("ok", true));
    }

    /** Checks the fields both statistics bodies share and returns "feature" (may be null). */
    private static String stats(Map<String, Object> b) {
        String install = str(b, "installId"), day = str(b, "day");
        if (install == null || install.isBlank()) throw new BadRequest("缺少 installId");
        if (day == null || !day.matches("\\d{4}-\\d{2}-\\d{2}")) throw new BadRequest("day 须为 yyyy-MM-dd：" + day);
        if (num(b, "versionCode") == null) throw new BadRequest("缺少 versionCode");
        return str(b, "feature");
    }

    private void announcement(HttpExchange ex) throws IOException {
        Map<String, Object> best = null;
        for (Object o : list(read("backend-announcement.json").get("announcements"))) {
            if (!(o instanceof Map<?, ?> m) || Boolean.FALSE.equals(m.get("active")) || !(m.get("id") instanceof Long id)) continue;
            if (best == null || id > (Long) best.get("id")) best = cast(m);
        }
        if (best == null) { send(ex, 204, null, null); return; }
        Map<String, Object> a = obj("id", best.get("id"));
        for (String k : List.of("title", "content", "buttonText", "kind", "subtitle", "badge", "theme", "coverUrl"))
            a.put(k, best.get(k) instanceof String s ? s : k.equals("buttonText") ? "知道了" : k.equals("kind") ? "info" : "");
        a.put("items", list(best.get("items")));
        a.put("action", best.get("action") instanceof String s ? s : "");
        a.put("notify", Boolean.TRUE.equals(best.get("notify")));
        a.put("notifyTitle", best.get("notifyTitle") instanceof String s ? s : "");
        a.put("notifyBody", best.get("notifyBody") instanceof String s ? s : "");
        json(ex, 200, a);
    }

    private void latest(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> r = release();
        if (r == null) { send(ex, 204, null, null); return; }
        String have = q.get("versionCode");
        if (have != null) {
            if (!have.matches("\\d{1,18}")) throw new BadRequest("versionCode 须为整数：" + have);
            if (Long.parseLong(have) >= (Long) r.get("versionCode")) { send(ex, 204, null, null); return; }
        }
        byte[] apk = apk(r);
        json(ex, 200, obj("versionCode", r.get("versionCode"), "versionName", r.get("versionName"), "notes", r.get("notes"),
                "minimumVersionCode", r.get("minimumVersionCode"), "downloadPath", APP + "release/download/" + r.get("file"),
                "size", (long) apk.length, "sha256", sha256(apk)));
    }

    private void download(HttpExchange ex, String file) throws IOException {
        Map<String, Object> r = release();
        if (r == null || !file.equals(r.get("file"))) { error(ex, 404, "没有这个安装包：" + file); return; }
        Long failFirst = num(r, "failFirstDownloads");
        if (failFirst != null && downloadRequests.incrementAndGet() <= failFirst) { error(ex, 503, "下载服务暂时不可用"); return; }
        byte[] apk = apk(r);
        Long delay = num(r, "chunkDelayMs");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("X-Content-SHA256", sha256(apk));
        ex.sendResponseHeaders(200, apk.length);        // fixed length: Content-Length = size
        OutputStream out = ex.getResponseBody();
        for (int off = 0; off < apk.length; off += 65536) {
            out.write(apk, off, Math.min(65536, apk.length - off));
            out.flush();
            if (delay != null && delay > 0) try { Thread.sleep(delay); } catch (InterruptedException e) { return; }
        }
        downloadsServed.incrementAndGet();
    }

    private void install(HttpExchange ex, Map<String, Object> b) throws IOException {
        Long code = num(b, "versionCode");
        if (code == null || code <= 0) throw new BadRequest("versionCode 须为正整数");
        for (String k : List.of("installId", "account", "email"))
            if (b.containsKey(k) && !(b.get(k) instanceof String) && b.get(k) != null) throw new BadRequest(k + " 须为字符串");
        int n = installs.computeIfAbsent(code, k -> new AtomicInteger()).incrementAndGet();
        json(ex, 200, obj("ok", true, "versionCode", code, "reports", n));
    }

    // ---- data ----------------------------------------------------------------------------------

    private Map<String, Object> read(String name) throws IOException {
        Path file = data.resolve(name);
        if (!Files.isRegularFile(file)) return new HashMap<>();
        Object o = new Json(Files.readString(file)).parse();
        if (!(o instanceof Map<?, ?> m)) throw new IllegalStateException(name + " is not a JSON object");
        return cast(m);
    }

    /** The latest release, or null when backend-release.json is missing or has no usable entry. */
    private Map<String, Object> release() throws IOException {
        Map<String, Object> r = read("backend-release.json");
        if (num(r, "versionCode") == null || str(r, "file") == null || num(r, "size") == null) return null;
        r.putIfAbsent("versionName", "");
        r.putIfAbsent("notes", "");
        r.putIfAbsent("minimumVersionCode", 0L);
        return r;
    }

    /** Generated package bytes: a zip-like header then a fixed pseudo-random stream, same every run. */
    private byte[] apk(Map<String, Object> r) {
        long size = Math.max(4, num(r, "size")), code = num(r, "versionCode");
        return apkCache.computeIfAbsent(r.get("file") + "#" + size + "#" + code, k -> {
            byte[] b = new byte[(int) size];
            b[0] = 'P'; b[1] = 'K'; b[2] = 3; b[3] = 4;
            long x = 0x9E3779B97F4A7C15L ^ code;
            for (int i = 4; i < b.length; i++) { x ^= x << 13; x ^= x >>> 7; x ^= x << 17; b[i] = (byte) x; }
            return b;
        });
    }

    private static String sha256(byte[] b) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- HTTP and JSON helpers -----------------------------------------------------------------

    private static final class BadRequest extends RuntimeException { BadRequest(String m) { super(m); } }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object o;
        try { o = new Json(text).parse(); } catch (RuntimeException e) { throw new BadRequest("请求不是合法的 JSON"); }
        if (!(o instanceof Map<?, ?> m)) throw new BadRequest("请求须为 JSON 对象");
        return cast(m);
    }

    private static void notAllowed(HttpExchange ex) throws IOException { error(ex, 405, "method not allowed: " + ex.getRequestMethod()); }

    private static void error(HttpExchange ex, int status, String message) throws IOException { json(ex, status, obj("message", message)); }

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", write(new StringBuilder(), value).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) ex.getResponseBody().write(body);
    }

    private static String str(Map<String, Object> m, String k) { return m.get(k) instanceof String s ? s : null; }

    private static Long num(Map<String, Object> m, String k) { return m.get(k) instanceof Long l ? l : null; }

    private static List<Object> list(Object o) { return o instanceof List<?> l ? new ArrayList<>(l) : new ArrayList<>(); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Map<?, ?> m) { return new LinkedHashMap<>((Map<String, Object>) m); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static StringBuilder write(StringBuilder b, Object v) {
        if (v instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"');
        }
        if (v instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) { write(b.append(sep), String.valueOf(e.getKey())).append(':'); write(b, e.getValue()); sep = ","; }
            return b.append('}');
        }
        if (v instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) write(i > 0 ? b.append(',') : b, l.get(i));
            return b.append(']');
        }
        return b.append(v); // Number, Boolean, null
    }

    /** Minimal JSON reader: objects, arrays, strings, integers (Long), decimals (Double), true/false/null. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object parse() { Object v = value(); ws(); if (i != s.length()) throw new IllegalArgumentException("trailing data"); return v; }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("expected }");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("expected ]");
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected " + c);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) { if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c); }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e); // \" \\ \/
                }
            }
            return b.toString();
        }
    }
}
