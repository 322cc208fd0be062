/*
 * Stand-in for the app's own backend (CampusHelper.resolveServerBase() + "/api/app/..."), which
 * cannot be reached from here. Plain JDK: com.sun.net.httpserver plus a tiny JSON reader/writer.
 *
 * State is real, not canned: the remote config, the announcements and the latest release come
 * from data files in the data directory (default ./stubs, or -Dbackend.data=DIR), re-read on every
 * request; feedback is stored per clientId in memory (newest first) and can be answered through
 * the operator path; feature use, daily usage, downloads and install reports are counted.
 *
 *   GET  /api/app/config?channel=formal&_=...   backend-config.json, served byte for byte
 *   GET  /api/app/feedback/mine?clientId=...    {"items":[{id,created,message,contact,kind,versionName,reply,repliedAt}]}
 *   POST /api/app/feedback                      {message,contact,kind,versionName,androidVersion,deviceModel,clientId}
 *   POST /api/admin/feedback/reply              {id,reply}   (operator side; the app never calls it)
 *   POST /api/app/feature                       {installId,day,feature,versionCode,channel}
 *   POST /api/app/usage                         {installId,day,versionCode,channel}
 *   GET  /api/app/announcement                  newest active entry of backend-announcement.json, 204 if none
 *   GET  /api/app/release/latest?versionCode=N  backend-release.json, 204 if none or N is not older
 *   GET  /api/app/release/download/<file>       generated APK bytes with Content-Length
 *   POST /api/app/install                       {installId,account,email,versionCode,channel}
 * Errors answer {"message":"..."} with 400, 404, 405 or 503 (500 if a data file is broken).
 *
 * Run: java stubs/BackendServer.java [port]   (default 8803; tests call start(0) in-process)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String APP = "/api/app/", DL = APP + "release/download/";
    private static final Set<String> PATHS = Set.of(APP + "config", APP + "feedback/mine", APP + "feedback", "/api/admin/feedback/reply",
            APP + "feature", APP + "usage", APP + "announcement", APP + "release/latest", DL, APP + "install");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path data;
    private final Map<String, List<Map<String, Object>>> feedback = new HashMap<>(); // clientId -> newest first
    private int feedbackIds;
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> apkCache = new ConcurrentHashMap<>();

    private BackendServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Listens on 127.0.0.1:port (0 = a free port) with data files from -Dbackend.data, default ./stubs. */
    public static BackendServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty("backend.data", "stubs")));
    }

    /** Same, reading backend-config.json, backend-announcement.json and backend-release.json from dataDir. */
    public static BackendServer start(int port, Path dataDir) throws IOException { return new BackendServer(port, dataDir); }

    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    // Counters for tests: accepted feature uploads per name, usage uploads, install reports per version, full APK downloads.
    public int featureCount(String feature) { return count("feature:" + feature); }
    public int usageCount() { return count("usage"); }
    public int installReports(long versionCode) { return count("install:" + versionCode); }
    public int downloadsServed() { return count("downloaded"); }

    private int count(String key) { AtomicInteger n = counts.get(key); return n == null ? 0 : n.get(); }
    private int bump(String key) { return counts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet(); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8803);
        System.out.println("app backend stand-in on http://127.0.0.1:" + s.port() + " (data " + s.data.toAbsolutePath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), at = path.startsWith(DL) ? DL : path;
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestMethod() + " " + at) {
                case "GET " + APP + "config" -> config(ex, q);
                case "GET " + APP + "feedback/mine" -> myFeedback(ex, q);
                case "POST " + APP + "feedback" -> submitFeedback(ex, body(ex));
                case "POST /api/admin/feedback/reply" -> reply(ex, body(ex));
                case "POST " + APP + "feature" -> { bump("feature:" + stats(body(ex), true)); json(ex, 200, obj("ok", true)); }
                case "POST " + APP + "usage" -> { stats(body(ex), false); bump("usage"); json(ex, 200, obj("ok", true)); }
                case "GET " + APP + "announcement" -> announcement(ex);
                case "GET " + APP + "release/latest" -> latest(ex, q);
                case "GET " + DL -> download(ex, path.substring(DL.length()));
                case "POST " + APP + "install" -> install(ex, body(ex));
                default -> error(ex, PATHS.contains(at) ? 405 : 404, (PATHS.contains(at) ? "method not allowed: " : "not found: ") + path);
            }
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
        String client = str(b, "clientId"), message = str(b, "message"), contact = Objects.requireNonNullElse(str(b, "contact"), "");
        String kind = Objects.requireNonNullElse(str(b, "kind"), "feedback");
        if (client == null || client.isBlank()) throw new BadRequest("缺少 clientId");
        if (message == null || message.isBlank()) throw new BadRequest("请先填写问题描述");
        // The form's limit is on the description; the app puts its category ahead of it as 【…】.
        if (message.replaceFirst("^【[^】]*】", "").length() > 2000 || contact.length() > 100) throw new BadRequest("问题最多 2000 字，联系方式最多 100 字");
        if (!kind.equals("feedback") && !kind.equals("crash")) throw new BadRequest("未知的反馈类型：" + kind);
        String created = LocalDateTime.now().format(TIME);
        int id;
        synchronized (feedback) {
            id = ++feedbackIds;
            feedback.computeIfAbsent(client, k -> new ArrayList<>()).add(0, obj("id", id, "created", created, "message", message.trim(),
                    "contact", contact.trim(), "kind", kind, "versionName", Objects.requireNonNullElse(str(b, "versionName"), ""),
                    "reply", "", "repliedAt", ""));
        }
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

    /** Checks a statistics body (feature or usage) and returns its feature name. */
    private static String stats(Map<String, Object> b, boolean feature) {
        String install = str(b, "installId"), day = str(b, "day"), name = str(b, "feature");
        if (install == null || install.isBlank()) throw new BadRequest("缺少 installId");
        if (day == null || !day.matches("\\d{4}-\\d{2}-\\d{2}")) throw new BadRequest("day 须为 yyyy-MM-dd：" + day);
        if (num(b, "versionCode") == null) throw new BadRequest("缺少 versionCode");
        if (feature && (name == null || name.isBlank())) throw new BadRequest("缺少 feature");
        return name;
    }

    private void announcement(HttpExchange ex) throws IOException {
        Map<String, Object> best = null;
        for (Object o : list(read("backend-announcement.json").get("announcements")))
            if (o instanceof Map<?, ?> m && !Boolean.FALSE.equals(m.get("active")) && m.get("id") instanceof Long id
                    && (best == null || id > (Long) best.get("id"))) best = cast(m);
        if (best == null) { send(ex, 204, null, null); return; }
        Map<String, Object> a = obj("id", best.get("id"), "title", "", "content", "", "buttonText", "知道了", "kind", "info",
                "subtitle", "", "badge", "", "theme", "", "coverUrl", "", "items", null, "action", "", "notify", null,
                "notifyTitle", "", "notifyBody", "");
        for (Map.Entry<String, Object> e : a.entrySet())
            if (e.getValue() instanceof String && best.get(e.getKey()) instanceof String s) e.setValue(s);
        a.put("items", list(best.get("items")));
        a.put("notify", Boolean.TRUE.equals(best.get("notify")));
        json(ex, 200, a);
    }

    private void latest(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> r = release();
        String have = q.get("versionCode");
        if (have != null && !have.matches("\\d{1,18}")) throw new BadRequest("versionCode 须为整数：" + have);
        if (r == null || have != null && Long.parseLong(have) >= (Long) r.get("versionCode")) { send(ex, 204, null, null); return; }
        byte[] apk = apk(r);
        json(ex, 200, obj("versionCode", r.get("versionCode"), "versionName", r.get("versionName"), "notes", r.get("notes"),
                "minimumVersionCode", r.get("minimumVersionCode"), "downloadPath", DL + r.get("file"),
                "size", (long) apk.length, "sha256", sha256(apk)));
    }

    private void download(HttpExchange ex, String file) throws IOException {
        Map<String, Object> r = release();
        if (r == null || !file.equals(r.get("file"))) { error(ex, 404, "没有这个安装包：" + file); return; }
        Long failFirst = num(r, "failFirstDownloads"), delay = num(r, "chunkDelayMs");
        if (failFirst != null && bump("download-attempt") <= failFirst) { error(ex, 503, "下载服务暂时不可用"); return; }
        byte[] apk = apk(r);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("X-Content-SHA256", sha256(apk));
        ex.sendResponseHeaders(200, apk.length); // fixed length, so Content-Length = size
        OutputStream out = ex.getResponseBody();
        for (int off = 0; off < apk.length; off += 65536) {
            out.write(apk, off, Math.min(65536, apk.length - off));
            out.flush();
            if (delay != null && delay > 0) try { Thread.sleep(delay); } catch (InterruptedException e) { return; }
        }
        bump("downloaded");
    }

    private void install(HttpExchange ex, Map<String, Object> b) throws IOException {
        Long code = num(b, "versionCode");
        if (code == null || code <= 0) throw new BadRequest("versionCode 须为正整数");
        for (String k : List.of("installId", "account", "email"))
            if (b.get(k) != null && !(b.get(k) instanceof String)) throw new BadRequest(k + " 须为字符串");
        json(ex, 200, obj("ok", true, "versionCode", code, "reports", bump("install:" + code)));
    }

    private Map<String, Object> read(String name) throws IOException {
        Path file = data.resolve(name);
        if (!Files.isRegularFile(file)) return new HashMap<>();
        if (!(new Json(Files.readString(file)).parse() instanceof Map<?, ?> m)) throw new IllegalStateException(name + " is not an object");
        return cast(m);
    }

    /** The latest release, or null when backend-release.json is missing or lacks versionCode, file or size. */
    private Map<String, Object> release() throws IOException {
        Map<String, Object> r = read("backend-release.json");
        if (num(r, "versionCode") == null || str(r, "file") == null || num(r, "size") == null) return null;
        for (var e : Map.of("versionName", "", "notes", "", "minimumVersionCode", 0L).entrySet()) r.putIfAbsent(e.getKey(), e.getValue());
        return r;
    }

    /** Generated package bytes: a zip header, then a fixed pseudo-random stream, the same on every run. */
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

    @SuppressWarnings("serial")
    private static final class BadRequest extends RuntimeException { BadRequest(String m) { super(m); } }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        Object o;
        try { o = new Json(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).parse(); }
        catch (RuntimeException e) { throw new BadRequest("请求不是合法的 JSON"); }
        if (!(o instanceof Map<?, ?> m)) throw new BadRequest("请求须为 JSON 对象");
        return cast(m);
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException { json(ex, status, obj("message", message)); }

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", write(new StringBuilder(), value).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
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
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"');
        }
        if (v instanceof Map<?, ?> m) {
            String sep = "{";
            for (Map.Entry<?, ?> e : m.entrySet()) { write(b.append(sep), String.valueOf(e.getKey())).append(':'); write(b, e.getValue()); sep = ","; }
            return b.append(m.isEmpty() ? "{}" : "}");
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
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                i++; ws();
                if (s.charAt(i) == close) { i++; return c == '{' ? m : l; }
                do {
                    ws();
                    if (c == '{') { String k = string(); ws(); expect(':'); m.put(k, value()); } else l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != close) throw new IllegalArgumentException("expected " + close);
                return c == '{' ? m : l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected " + c);
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) { if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c); }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                int at = "nrtbf".indexOf(e);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(at >= 0 ? "\n\r\t\b\f".charAt(at) : e); // \" \\ \/ stay as the character
            }
            return b.toString();
        }
    }
}
