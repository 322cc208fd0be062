/*
 * Stand-in for the university WebVPN gateway and the two academic systems behind it (undergraduate
 * and graduate timetable), plus a plain sign-in page that issues the gateway's session cookie.
 * It is NOT the real gateway or the real systems: a small local replacement for tests and manual
 * runs, keeping real state (accounts, sessions by cookie) and its own data (stubs/vpn-data.txt).
 *
 * URL shapes (relative to this server's origin, which stands for https://webvpn.yzu.edu.cn):
 *   /login  GET form, POST username+password -> Set-Cookie COOKIE, 302 to next (a local path) or /
 *   /logout, / and /index (portal; 302 /login without a session)
 *   /<http|https>[-port]/<WebVPN-encoded host>/<system path>[?...]
 *       encoded host = "77726476706e69737468656265737421" + hex(AES-128-CFB(key = iv =
 *       "wrdvpnisthebest!", host)); ydjwxs.yzu.edu.cn = undergraduate, yjsglxt.yzu.edu.cn = graduate.
 *       Query parameters of the form vpn-12-o1-<host> are accepted and ignored.
 *   /<system path>?vpn-12-o1-<host>   (fallback: host named only by that query parameter)
 * Any system path without a known session cookie -> 302 /login.
 *
 * Run: javac -d /tmp/vpn stubs/VpnServer.java && java -cp /tmp/vpn stubs.VpnServer [port]
 * (data file: system property vpnstub.data, default stubs/vpn-data.txt under the working directory)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.GZIPOutputStream;

/**
 * Serves a local imitation of the WebVPN gateway and two timetable systems behind it, with no
 * claim about how the real gateway behaves. Construction loads the data file's option, period,
 * account, term, ug and grad records, then starts the HTTP server. Each request takes one of three
 * routes: /login, /logout, or the portal pages. Any other path finds its host in one of two ways:
 * by decrypting the hex part of the path with cfb, or from a vpn-12-o1- query parameter. That host
 * gets an answer only for a session token whose account kind matches it. Graduate answers are
 * AES-encrypted when the aes flag is on, and any body is gzipped when the client accepts gzip.
 */
public final class VpnServer {
    /** Session cookie the gateway issues; the SSO screen captures every cookie of the gateway host. */
    public static final String COOKIE = "wengine_vpn_ticketwebvpn_yzu_edu_cn";
    public static final String UG_HOST = "ydjwxs.yzu.edu.cn", GRAD_HOST = "yjsglxt.yzu.edu.cn";
    static final String HOST_KEY = "wrdvpnisthebest!", HOST_PREFIX = "77726476706e69737468656265737421";
    /** Key of the graduate system's answers, AES/ECB/PKCS5Padding, then Base64 (what decryptAes undoes). */
    static final byte[] AES_KEY = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);
    static final Pattern VPN_PATH = Pattern.compile("^/(https?)(?:-\\d+)?/" + HOST_PREFIX + "([0-9a-fA-F]+)(/.*)?$");
    static final String[] WEEKDAYS = {"一", "二", "三", "四", "五", "六", "日"};

    record Account(String kind, String user, String password, String name, String plan) {}
    record Term(String user, String code, String name, boolean selected) {}
    /** One timetable entry; ug: key = course no, extra = programme|campus|building; grad: key = termcode, extra = class|college. */
    record Slot(String user, String key, String name, String teacher, String extra, int day, int start, int count,
                String room, String weeks) {}

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Term> terms = new ArrayList<>();
    private final List<Slot> ugSlots = new ArrayList<>(), gradSlots = new ArrayList<>();
    private final List<String> periods = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // token -> user
    private final SecureRandom random = new SecureRandom();
    private volatile boolean aes;

    private VpnServer(int port, Path data) throws IOException {
        load(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "vpn-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static VpnServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty("vpnstub.data", "stubs/vpn-data.txt")));
    }

    public static VpnServer start(int port, Path data) throws IOException { return new VpnServer(port, data); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Forgets every session: each cookie issued so far now gets the redirect to /login. */
    public void expireSessions() { sessions.clear(); }

    /** Turns AES encryption of the graduate answers on or off (initially the data file's option). */
    public void setAes(boolean on) { aes = on; }

    /** Signs in as the form does; returns "COOKIE=token" or null for a wrong user or password. */
    public String signIn(String user, String password) {
        Account a = user == null ? null : accounts.get(user.trim());
        if (a == null || !a.password.equals(password)) return null;
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        sessions.put(token, a.user);
        return COOKIE + "=" + token;
    }

    /** Path prefix of a host behind the gateway, e.g. "/http/7772...3621" (no trailing slash). */
    public static String vpnPrefix(String host) { return "/http/" + HOST_PREFIX + hex(cfb(Cipher.ENCRYPT_MODE, host.getBytes(StandardCharsets.UTF_8))); }

    public static void main(String[] args) throws IOException {
        VpnServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8802);
        System.out.println("WebVPN stand-in on http://127.0.0.1:" + s.port() + "  accounts: " + s.accounts.keySet());
        System.out.println("  undergraduate " + vpnPrefix(UG_HOST) + "/   graduate " + vpnPrefix(GRAD_HOST) + "/");
    }

    // ---- data ----------------------------------------------------------------------------------

    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].strip();
            switch (f[0]) {
                case "option" -> { if (f[1].equals("aes")) aes = f[2].equals("on") || f[2].equals("true"); }
                case "period" -> periods.add(f[2]);
                case "account" -> accounts.put(f[2], new Account(f[1], f[2], f[3], f[4], f.length > 5 ? f[5] : ""));
                case "term" -> terms.add(new Term(f[1], f[2], f[3], f[4].equals("1")));
                case "ug" -> ugSlots.add(new Slot(f[1], f[2], f[3], f[4], f[5] + "|" + f[6] + "|" + f[10],
                        Integer.parseInt(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9]), f[11], f[12]));
                case "grad" -> gradSlots.add(new Slot(f[1], f[2], f[3], f[5], f[4] + "|" + f[6],
                        Integer.parseInt(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9]), f[10], f[11]));
                default -> throw new IOException("unknown record in " + data + ": " + line);
            }
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            send(ex, 500, "text/plain", "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = form(query);
        if (ex.getRequestMethod().equals("POST")) params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String token = cookie(ex);
        Account account = token == null ? null : accounts.get(sessions.getOrDefault(token, ""));
        switch (path) {
            case "/login" -> { login(ex, params); return; }
            case "/logout" -> {
                if (token != null) sessions.remove(token);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                redirect(ex, "/login");
                return;
            }
            case "/", "/index", "/portal" -> {
                if (account == null) redirect(ex, "/login"); else page(ex, 200, "WebVPN 门户", portal(account));
                return;
            }
            default -> { }
        }
        String host = null, sub = null;
        Matcher m = VPN_PATH.matcher(path);
        if (m.matches()) {
            try { host = new String(cfb(Cipher.DECRYPT_MODE, unhex(m.group(2))), StandardCharsets.UTF_8); } catch (RuntimeException bad) { host = "?"; }
            sub = m.group(3) == null ? "" : m.group(3).substring(1);
        } else {
            for (String k : params.keySet()) if (k.startsWith("vpn-12-o1-")) { host = k.substring(10); sub = path.substring(1); }
        }
        if (host == null || !(host.equals(UG_HOST) || host.equals(GRAD_HOST))) {
            page(ex, 404, "未找到", "<p>WebVPN 中没有这个地址：" + esc(path) + "</p>");
            return;
        }
        boolean ug = host.equals(UG_HOST);
        // No session, or an account that has no place in this system: back to the gateway's sign-in
        if (account == null || !account.kind.equals(ug ? "ug" : "grad")) { redirect(ex, "/login"); return; }
        String prefix = vpnPrefix(host) + "/";
        if (ug) undergraduate(ex, sub, prefix, account); else graduate(ex, sub, prefix, account, params);
    }

    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        String next = p.getOrDefault("next", "/");
        if (!next.startsWith("/") || next.startsWith("//")) next = "/";
        if (!ex.getRequestMethod().equals("POST")) { page(ex, 200, "统一身份认证", loginForm(next, "")); return; }
        String cookie = signIn(p.getOrDefault("username", p.get("user")), p.getOrDefault("password", ""));
        if (cookie == null) { page(ex, 401, "统一身份认证", loginForm(next, "用户名或密码错误")); return; }
        ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/; HttpOnly");
        redirect(ex, next);
    }

    private void undergraduate(HttpExchange ex, String sub, String prefix, Account a) throws IOException {
        switch (sub) {
            case "sigin", "sigin/" -> redirect(ex, prefix + "index");
            case "", "index" -> page(ex, 200, "本科教学管理系统", "<p>欢迎，" + esc(a.name) + "（" + a.user + "）</p><a href=\""
                    + prefix + "student/courseSelect/thisSemesterCurriculum/index\">本学期课表</a>");
            case "student/courseSelect/thisSemesterCurriculum/index" -> page(ex, 200, "本学期课表",
                    "<p>" + esc(a.name) + " · " + esc(a.plan) + "</p><div id=\"mycoursetable\"></div>");
            case "student/courseSelect/thisSemesterCurriculum/ajaxStudentSchedule/callback" ->
                    send(ex, 200, "application/json;charset=UTF-8", ugSchedule(a));
            default -> page(ex, 404, "未找到", "<p>本科教务没有这个页面</p>");
        }
    }

    private void graduate(HttpExchange ex, String sub, String prefix, Account a, Map<String, String> p) throws IOException {
        switch (sub) {
            case "gmis/oauthLogin/yzdx", "gmis/oauthLogin/yzdx/" -> redirect(ex, prefix + "gmis/student/default/index");
            case "gmis/student/default/index" -> page(ex, 200, "研究生管理信息系统", "<p>欢迎，" + esc(a.name) + "（" + a.user
                    + "）</p><a href=\"" + prefix + "gmis/student/pygl/xskbcx\">我的课表</a>");
            case "gmis/student/pygl/xskbcx" -> page(ex, 200, "我的课表", "<div id=\"kbtable\"></div>");
            case "gmis/student/default/bindterm" -> sendGraduate(ex, termList(a));
            case "gmis/student/pygl/py_kbcx_ew" -> sendGraduate(ex, gradTable(a, p.getOrDefault("termcode", "")));
            default -> page(ex, 404, "未找到", "<p>研究生系统没有这个页面</p>");
        }
    }

    private void sendGraduate(HttpExchange ex, String json) throws IOException {
        if (aes) send(ex, 200, "text/plain;charset=UTF-8", encrypt(json));
        else send(ex, 200, "application/json;charset=UTF-8", json);
    }

    // ---- answers -------------------------------------------------------------------------------

    /** {"xkxx":[{"<no>_01":{courseName, attendClassTeacher, programPlanName, id, timeAndPlaceList:[…]}}]} */
    String ugSchedule(Account a) {
        Map<String, List<Slot>> byCourse = new LinkedHashMap<>();
        for (Slot s : ugSlots) if (s.user.equals(a.user)) byCourse.computeIfAbsent(s.key, k -> new ArrayList<>()).add(s);
        StringBuilder b = new StringBuilder("{\"allUnits\":").append(byCourse.size()).append(",\"xkxx\":[{");
        String sep = "";
        for (List<Slot> list : byCourse.values()) {
            Slot c = list.get(0);
            String[] x = c.extra.split("\\|", -1); // programme, campus, building
            b.append(sep).append(q(c.key + "_01")).append(":{\"courseName\":").append(q(c.name))
             .append(",\"attendClassTeacher\":").append(q(c.teacher)).append(",\"programPlanName\":").append(q(x[0]))
             .append(",\"skzcs\":\"\",\"id\":{\"executiveEducationPlanNumber\":").append(q(a.plan))
             .append(",\"coureNumber\":").append(q(c.key)).append(",\"coureSequenceNumber\":\"01\",\"studentNumber\":")
             .append(q(a.user)).append("},\"timeAndPlaceList\":[");
            String sep2 = "";
            for (Slot s : list) {
                String[] y = s.extra.split("\\|", -1);
                b.append(sep2).append("{\"classDay\":").append(s.day).append(",\"classSessions\":").append(s.start)
                 .append(",\"continuingSession\":").append(s.count).append(",\"teachingBuildingName\":").append(q(y[2]))
                 .append(",\"classroomName\":").append(q(s.room)).append(",\"campusName\":").append(q(y[1]))
                 .append(",\"classWeek\":").append(q(weekBits(s.weeks))).append(",\"weekDescription\":").append(q(s.weeks.replace(",", "周,") + "周"))
                 .append(",\"executiveEducationPlanNumber\":").append(q(a.plan)).append(",\"coureNumber\":").append(q(s.key)).append('}');
                sep2 = ",";
            }
            b.append("]}");
            sep = ",";
        }
        return b.append("}]}").toString();
    }

    /** [{"termcode":…,"termname":…,"selected":true|false}, …] */
    String termList(Account a) {
        StringBuilder b = new StringBuilder("[");
        for (Term t : terms) {
            if (!t.user.equals(a.user)) continue;
            if (b.length() > 1) b.append(',');
            b.append("{\"termcode\":").append(q(t.code)).append(",\"termname\":").append(q(t.name))
             .append(",\"selected\":").append(t.selected).append('}');
        }
        return b.append(']').toString();
    }

    /** {"total":n,"rows":[{"mc":"第1节","sjbz":"08:00-08:45","z1":cell|null … "z7"}, …]}; an unknown term gives no rows. */
    String gradTable(Account a, String termCode) {
        boolean known = terms.stream().anyMatch(t -> t.user.equals(a.user) && t.code.equals(termCode));
        StringBuilder b = new StringBuilder("{\"total\":").append(known ? periods.size() : 0).append(",\"rows\":[");
        for (int p = 1; known && p <= periods.size(); p++) {
            b.append(p > 1 ? "," : "").append("{\"mc\":").append(q("第" + p + "节")).append(",\"sjbz\":").append(q(periods.get(p - 1)));
            for (int day = 1; day <= 7; day++) {
                Slot hit = null;
                for (Slot s : gradSlots)
                    if (s.user.equals(a.user) && s.key.equals(termCode) && s.day == day && p >= s.start && p < s.start + s.count) hit = s;
                b.append(",\"z").append(day).append("\":").append(hit == null ? "null" : q(gradCell(hit)));
            }
            b.append('}');
        }
        return b.append("]}").toString();
    }

    static String gradCell(Slot s) {
        String[] x = s.extra.split("\\|", -1); // class, college
        return "课程：《" + s.name + "》<br/>班级：" + x[0] + "<br/>时间：[" + s.weeks + "]&nbsp;星期" + WEEKDAYS[s.day - 1]
                + "&nbsp;第" + s.start + "-" + (s.start + s.count - 1) + "节<br/>教师：" + s.teacher + ";<br/>地址：[" + s.room
                + "]<br/>开课学院：" + x[1];
    }

    /** "1-8,10-16", "1-15单", "2-16双" -> one character a week from week 1, '1' = teaching week (24 weeks). */
    static String weekBits(String spec) {
        char[] bits = "0".repeat(24).toCharArray();
        for (String part : spec.split("[,，]")) {
            part = part.strip();
            int parity = part.endsWith("单") ? 1 : part.endsWith("双") ? 2 : 0;
            if (parity > 0) part = part.substring(0, part.length() - 1);
            String[] r = part.split("-");
            int from = Integer.parseInt(r[0].strip()), to = Integer.parseInt(r[r.length - 1].strip());
            for (int w = from; w <= to && w <= bits.length; w++)
                if (parity == 0 || w % 2 == parity % 2) bits[w - 1] = '1';
        }
        return new String(bits);
    }

    // ---- pages ---------------------------------------------------------------------------------

    private String loginForm(String next, String error) {
        return (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/login\"><input type=\"hidden\" name=\"next\" value=\"" + esc(next) + "\">"
                + "<label>学号/工号 <input name=\"username\"></label><label>密码 <input type=\"password\" name=\"password\"></label>"
                + "<button type=\"submit\">登录</button></form>";
    }

    private String portal(Account a) {
        return "<p>" + esc(a.name) + "，已登录 WebVPN</p><ul><li><a href=\"" + vpnPrefix(UG_HOST)
                + "/sigin/\">本科教务系统</a></li><li><a href=\"" + vpnPrefix(GRAD_HOST)
                + "/gmis/oauthLogin/yzdx\">研究生管理信息系统</a></li></ul><a href=\"/logout\">退出</a>";
    }

    private void page(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    /** Sends the body gzip-compressed when the client asks for it (both Kotlin clients unwrap gzip). */
    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) { gz.write(body); }
            body = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).strip().equals(COOKIE)) return part.substring(eq + 1).strip();
            }
        return null;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** AES/ECB/PKCS5Padding with AES_KEY, Base64 (standard alphabet, one line). */
    static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** The gateway's host encoding: AES-128-CFB, key and IV both HOST_KEY, no padding. */
    static byte[] cfb(int mode, byte[] in) {
        try {
            byte[] k = HOST_KEY.getBytes(StandardCharsets.US_ASCII);
            Cipher c = Cipher.getInstance("AES/CFB/NoPadding");
            c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return c.doFinal(in);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] b) { return HexFormat.of().formatHex(b); }

    static byte[] unhex(String s) { return HexFormat.of().parseHex(s); }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
