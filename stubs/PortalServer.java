/*
 * Stand-in for the campus ePortal authentication gateway, NOT the real gateway: a small JDK-only
 * HTTP server that PortalClient can log in against on this machine. It keeps real state: the
 * accounts read from stubs/portal-accounts.txt (path from -Dstubs.portal.accounts), the sessions it
 * has handed out as JSESSIONID cookies and which device is online for which account.
 *
 * A device is a client address as the gateway sees it. A device that is not online gets, on any
 * probe path ("/", "/generate_204", "/connecttest.txt", ...), a 302 to
 * http://<Host>/eportal/index.jsp?<queryString> whose queryString names it (wlanuserip=<address>,
 * mac, ...) together with a session cookie. GET /eportal/index.jsp (re)sets that cookie. POST
 * /eportal/InterFace.do?method=login takes the form fields userId, password, service and
 * queryString (plus the empty operatorPwd, operatorUserId, validcode and passwordEncrypt) and
 * answers {"result":"success"|"fail","message":...}; the device logged in is the queryString's
 * wlanuserip. An online device gets 204 on the probe paths (200 "Microsoft Connect Test" on
 * /connecttest.txt). Start with: java stubs/PortalServer.java [port], default port 8801.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PortalServer {
    public static final String ACCOUNTS_PROPERTY = "stubs.portal.accounts";
    public static final String DEFAULT_ACCOUNTS = "stubs/portal-accounts.txt";

    /** One line of the accounts file; services holds "*" when every service is allowed. */
    private record Account(String userId, String password, Set<String> services, int deviceLimit) {
        boolean allows(String service) {
            return services.contains("*") || services.contains(service);
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Online devices: device address → userId. One account per device. */
    private final Map<String, String> online = new HashMap<>();
    /** JSESSIONID values handed out by this gateway. */
    private final Set<String> sessions = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;

    private PortalServer(Path accountsFile) throws IOException {
        List<String> lines = Files.readAllLines(accountsFile, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length != 4) throw new IOException(accountsFile + ":" + (i + 1) + ": expected userId|password|services|limit");
            Set<String> services = new HashSet<>();
            for (String s : f[2].split(",")) if (!s.isBlank()) services.add(s.trim());
            accounts.put(f[0].trim(), new Account(f[0].trim(), f[1], services, Integer.parseInt(f[3].trim())));
        }
    }

    /** Starts the gateway on 127.0.0.1:port (0 = any free port) with the accounts file. */
    public static PortalServer start(int port) throws IOException {
        PortalServer portal = new PortalServer(Path.of(System.getProperty(ACCOUNTS_PROPERTY, DEFAULT_ACCOUNTS)));
        portal.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        portal.server.createContext("/", portal::handle);
        portal.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        portal.server.setExecutor(portal.pool);
        portal.server.start();
        return portal;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Takes every device offline (the client has no logout call); accounts and sessions stay. */
    public synchronized void disconnectAll() {
        online.clear();
    }

    /** How many devices are online for userId. */
    public synchronized int onlineDevices(String userId) {
        return (int) online.values().stream().filter(userId::equals).count();
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8801);
        System.out.println("campus ePortal stand-in on 127.0.0.1:" + portal.port());
        // The HTTP dispatcher thread keeps the process running; stop it with Ctrl-C.
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String device = ex.getRemoteAddress().getAddress().getHostAddress();
            if (path.equals("/eportal/index.jsp")) {
                String session = knownSession(ex);
                if (session == null) session = newSession();
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/eportal; HttpOnly");
                send(ex, 200, "text/html; charset=UTF-8", "<html><head><title>校园网认证</title></head><body>"
                        + "<form action=\"/eportal/InterFace.do?method=login\" method=\"post\">"
                        + "学号 <input name=\"userId\"> 密码 <input name=\"password\" type=\"password\"> "
                        + "<input name=\"service\"> <button>登录</button></form></body></html>");
            } else if (path.equals("/eportal/InterFace.do")) {
                String method = query(ex.getRequestURI().getRawQuery()).getOrDefault("method", "");
                if (!method.equals("login") || !ex.getRequestMethod().equals("POST")) {
                    send(ex, 200, "application/json;charset=UTF-8", json("fail", "不支持的请求"));
                    return;
                }
                Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(ex, 200, "application/json;charset=UTF-8", login(form, knownSession(ex) != null));
            } else if (isOnline(device)) {
                // What the open internet answers once this device is authenticated.
                if (path.equals("/connecttest.txt")) send(ex, 200, "text/plain", "Microsoft Connect Test");
                else send(ex, 204, null, null);
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "127.0.0.1:" + port();
                String original = "http://" + host + ex.getRequestURI();
                ex.getResponseHeaders().add("Location", "http://" + host + "/eportal/index.jsp?" + queryString(device, original));
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSession() + "; Path=/eportal; HttpOnly");
                send(ex, 302, null, null);
            }
        }
    }

    /** The login itself; messages are worded so that PortalClient classifies each case. */
    private synchronized String login(Map<String, String> form, boolean hasSession) {
        String userId = form.getOrDefault("userId", "").trim();
        String password = form.getOrDefault("password", "");
        String service = form.getOrDefault("service", "").trim();
        String qs = form.getOrDefault("queryString", "");
        // Tolerate a queryString URL-encoded once more than the form encoding.
        if (!qs.contains("=") && qs.contains("%3D")) qs = URLDecoder.decode(qs, StandardCharsets.UTF_8);
        String device = query(qs).getOrDefault("wlanuserip", "").trim();
        if (!hasSession) return json("fail", "页面已过期，请刷新认证页面后重新登录");
        if (device.isEmpty()) return json("fail", "认证参数缺失，请重新打开认证页面");
        if (userId.isEmpty() || password.isEmpty()) return json("fail", "用户名或密码不能为空");
        Account account = accounts.get(userId);
        // Both wrong-credential messages contain 密码: the client reports them as rejected credentials.
        if (account == null) return json("fail", "用户名或密码错误，请检查学号和密码");
        if (!account.password().equals(password)) return json("fail", "密码不匹配，请输入正确的密码！");
        // Contains none of 密码/上限/设备数: an ordinary failure, so the client tries its next service.
        if (service.isEmpty() || !account.allows(service)) {
            return json("fail", "该账号未开通「" + service + "」，请更换运营商后重试");
        }
        if (!userId.equals(online.get(device))) {
            long others = online.values().stream().filter(userId::equals).count();
            if (others >= account.deviceLimit()) {
                return json("fail", "您的账号在线设备数已达上限（" + account.deviceLimit() + " 台），请先下线其他设备后再试");
            }
            online.put(device, userId);
        }
        return json("success", "认证成功");
    }

    private synchronized boolean isOnline(String device) {
        return online.containsKey(device);
    }

    private synchronized String newSession() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) id.append(String.format("%02X", b));
        sessions.add(id.toString());
        return id.toString();
    }

    /** A JSESSIONID from the Cookie header that this gateway handed out, or null. */
    private synchronized String knownSession(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("JSESSIONID=") && sessions.contains(p.substring(11))) return p.substring(11);
            }
        }
        return null;
    }

    /** The per-device queryString of the redirect: address, a MAC derived from it and the page asked for. */
    private static String queryString(String device, String original) {
        String mac;
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8));
            mac = String.format("02%02x%02x%02x%02x%02x", h[0], h[1], h[2], h[3], h[4]);
        } catch (Exception e) {
            mac = "020000000000";
        }
        return "wlanuserip=" + device + "&wlanacname=CAMPUS-AC&ssid=&nasip=192.0.2.1&snmpagentip=&mac=" + mac
                + "&t=wireless-v2&url=" + URLEncoder.encode(original, StandardCharsets.UTF_8)
                + "&apmac=&nasid=CAMPUS-AC&vid=0&port=0&nasportid=";
    }

    /** Parses a&b=c form/query text, decoding each name and value once. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String json(String result, String message) {
        String escaped = message.replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"result\":\"" + result + "\",\"message\":\"" + escaped + "\"}";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
