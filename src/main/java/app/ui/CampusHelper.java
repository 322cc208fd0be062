/*
 * The app's shared static helpers, one section per part of the app: campus-network login, status
 * widgets and alerts; the timetable store and WebVPN addresses; todo alarms; the app backend.
 * It is also the base of the timetable load results (CachedCourseSource, FailedResult, AppState).
 */
package app.ui;

import android.content.SharedPreferences;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.RemoteViews;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import com.solvizo.autologin.LoginMonitorService;
import com.solvizo.autologin.LoginWorker;
import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.TodoReminderReceiver;
import com.solvizo.autologin.WidgetConnectActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusHelper {
    /** The "yzu_server" preferences, opened by MainActivity and LoginMonitorService. */
    public static SharedPreferences prefs;

    // ==== campus-network login, status widgets and alerts ====

    /** Set once this process has run (or declined) the automatic verification of maybeAutoVerify. */
    public static boolean autoVerifyDone;
    /** Tag and unique name of the periodic campus login (LoginWorker every 15 minutes). */
    public static final String LOGIN_WORK_TAG = "campus-login-periodic";
    public static final String LOGIN_ONCE_WORK = "campus-login-once";
    public static final String LOGIN_FORCE_WORK = "campus-login-force";
    private static final String[] STATUS_PROVIDERS = {
            "com.solvizo.autologin.StatusWidgetProviderLine", "com.solvizo.autologin.StatusWidgetProviderSmall"};

    /** dp to whole pixels for the given display density. */
    public static int toPixels(float density, float dp) {
        return (int) (dp * density + 0.5f);
    }

    private static SharedPreferences serverPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("yzu_server", 0);
        return prefs;
    }

    /** The "portal_host" setting (host:port of a gateway on this machine), or null when unset. */
    public static String portalHost(Context context) {
        String host = serverPrefs(context).getString("portal_host", null);
        return host == null || host.trim().isEmpty() ? null : host.trim();
    }

    private static String portalHost() {
        String host = prefs != null ? prefs.getString("portal_host", null) : null;
        return host == null || host.trim().isEmpty() ? null : host.trim();
    }

    /** The gateway hosts PortalClient probes: the setting when set, else ServerAddresses. */
    public static List<String> portalHosts() {
        String host = portalHost();
        ArrayList<String> hosts = new ArrayList<>();
        if (host != null) {
            hosts.add(host);
        } else {
            for (Object address : ServerAddresses.serverAddresses) hosts.add((String) address);
        }
        return hosts;
    }

    /** The connectivity probes; with "portal_host" set, the same paths on that host. */
    public static List<String> probeUrls() {
        String host = portalHost();
        if (host == null) {
            return PortalClient.PROBE_URLS;
        }
        return Arrays.asList("http://" + host + "/generate_204", "http://" + host + "/connecttest.txt");
    }

    /** The gateway of this Wi-Fi (its default route), or the "portal_host" setting when set. */
    public static String getGatewayAddress(Context context, Network network) {
        String host = portalHost(context);
        if (host != null) {
            return host;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties link = cm.getLinkProperties(network);
            if (link == null) return null;
            for (RouteInfo route : link.getRoutes()) {
                InetAddress gateway = route.getGateway();
                if (route.isDefaultRoute() && gateway instanceof Inet4Address && !gateway.isAnyLocalAddress()) {
                    return gateway.getHostAddress();
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** Whether the campus gateway answers on this network (a TCP connect within 1.5 s). */
    public static boolean canReachCampus(Context context, Network network) {
        String host = portalHost(context);
        List<String> targets = host != null ? Collections.singletonList(host) : portalHosts();
        for (String target : targets) {
            int colon = target.lastIndexOf(':');
            String name = colon > 0 ? target.substring(0, colon) : target;
            int port = colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 80;
            try (Socket socket = new Socket()) {
                network.bindSocket(socket);
                socket.connect(new InetSocketAddress(name, port), 1500);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /** The active network when it is Wi-Fi, else the first Wi-Fi network; null without Wi-Fi. */
    public static Network findWifiNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network active = cm.getActiveNetwork();
            if (active != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(active);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return active;
            }
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return network;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** Stores settings/auto_enabled and starts or stops the background login to match. */
    public static void setAutoLoginEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("settings", 0).edit().putBoolean("auto_enabled", enabled).apply();
        if (enabled) {
            scheduleLoginWork(context);
        } else {
            WorkManager work = WorkManager.getInstance(context);
            work.cancelUniqueWork(LOGIN_WORK_TAG);
            work.cancelUniqueWork(LOGIN_ONCE_WORK);
            context.stopService(new Intent(context, LoginMonitorService.class));
        }
    }

    /**
     * The background login per settings/auto_mode: the periodic LoginWorker (every 15 minutes) in
     * both modes; "fast" also keeps LoginMonitorService running, "eco" stops it.
     */
    public static void scheduleLoginWork(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", 0);
        if (!settings.getBoolean("auto_enabled", false)) {
            return;
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                LoginWorker.class, 15, TimeUnit.MINUTES)
                .addTag(LOGIN_WORK_TAG)
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                LOGIN_WORK_TAG, ExistingPeriodicWorkPolicy.UPDATE, request);
        if ("fast".equals(settings.getString("auto_mode", "eco"))) {
            startLoginMonitor(context, false);
        } else {
            context.stopService(new Intent(context, LoginMonitorService.class));
        }
    }

    /** One background login soon (LoginWorker once, subject to auto_enabled and the retry pause). */
    public static void scheduleOnceLogin(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(
                LoginWorker.class).build();
        WorkManager.getInstance(context).enqueueUniqueWork(
                LOGIN_ONCE_WORK, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * A check asked for by the user outside the app (tile, 立即重试): the running monitor checks
     * at once in fast mode; otherwise a forced LoginWorker runs, which ignores the auto switch and
     * the retry pause. With onlyWhenAuto, nothing happens while auto-login is off.
     */
    public static void forceLoginCheck(Context context, boolean onlyWhenAuto) {
        SharedPreferences settings = context.getSharedPreferences("settings", 0);
        boolean auto = settings.getBoolean("auto_enabled", false);
        if (onlyWhenAuto && !auto) {
            return;
        }
        if (auto && "fast".equals(settings.getString("auto_mode", "eco"))) {
            startLoginMonitor(context, true);
            return;
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(
                LoginWorker.class)
                .setInputData(new Data.Builder().putBoolean("force_check", true).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(
                LOGIN_FORCE_WORK, ExistingWorkPolicy.REPLACE, request);
    }

    /** Starts (or keeps) the fast-mode foreground monitor; checkNow asks it to check at once. */
    public static void startLoginMonitor(Context context, boolean checkNow) {
        Intent intent = new Intent(context, LoginMonitorService.class);
        if (checkNow) {
            intent.setAction("com.solvizo.autologin.CHECK_NOW");
        }
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Once per process, when widgets are drawn: with consent given, auto-login on and Wi-Fi up,
     * verifies the connection with one background login.
     */
    public static void maybeAutoVerify(Context context) {
        if (autoVerifyDone) {
            return;
        }
        if (!context.getSharedPreferences("yzu_privacy", 0).getBoolean("accepted_v2", false)
                || !context.getSharedPreferences("settings", 0).getBoolean("auto_enabled", false)
                || findWifiNetwork(context) == null) {
            return;
        }
        autoVerifyDone = true;
        scheduleOnceLogin(context);
    }

    /** Counts one more rejected login of these credentials in TodoStore's retry_pause table. */
    public static void recordRetryFailure(Context context, Credentials credentials) {
        SQLiteDatabase db = new TodoStore(context, 0).dbHelper.getWritableDatabase();
        String fingerprint = TodoStore.computeFingerprint(credentials);
        db.execSQL("INSERT OR IGNORE INTO retry_pause(fingerprint, fail_count, last_at) VALUES (?, 0, 0)", new Object[]{fingerprint});
        db.execSQL("UPDATE retry_pause SET fail_count = fail_count + 1, last_at = ? WHERE fingerprint = ?",
                new Object[]{System.currentTimeMillis(), fingerprint});
    }

    /** After a successful login: no pause any more. */
    public static void clearRetryPause(Context context) {
        new TodoStore(context, 0).dbHelper.getWritableDatabase().delete("retry_pause", null, null);
    }

    /** The 掉线提醒 switch (alerts/enabled, on by default). */
    public static boolean alertsEnabled(Context context) {
        return context.getSharedPreferences("alerts", 0).getBoolean("enabled", true);
    }

    public static boolean canPostNotifications(Context context) {
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            return false;
        }
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Throwable e) {
            return false;
        }
    }

    /** The ids of every placed widget: the two status widgets and the todo widgets. */
    public static int[] getAllWidgetIds(Context context, AppWidgetManager manager) {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> classes = new ArrayList<>(Arrays.asList(STATUS_PROVIDERS));
        for (Object cls : TodoWidgetUpdater.getWidgetProviders()) classes.add(((Class<?>) cls).getName());
        for (String cls : classes) {
            try {
                for (int id : manager.getAppWidgetIds(new ComponentName(context.getPackageName(), cls))) ids.add(id);
            } catch (Throwable ignored) {
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }

    /** Redraws every widget; busy shows the status widgets (and the todo widgets) authenticating. */
    public static void updateAllWidgets(Context context, AppWidgetManager manager, boolean busy) {
        for (int id : getAllWidgetIds(context, manager)) {
            updateWidget(context, manager, id, busy);
        }
    }

    /** Redraws every widget with the stored state, the todo widgets through TodoWidgetUpdater. */
    public static void refreshAllWidgets(Context context) {
        try {
            updateAllWidgets(context, AppWidgetManager.getInstance(context), false);
        } catch (Throwable ignored) {
            // no widget service on this device
        }
    }

    /**
     * Draws one status widget (StatusWidgetProviderLine: the one-row bar, StatusWidgetProviderSmall:
     * the card) from the same state TodoWidgetUpdater shows: authenticating (busy, at most 35 s),
     * no account, no Wi-Fi, the latest login result, or a stale one. A tap anywhere starts the
     * login through WidgetConnectActivity. Ids of the todo widgets are handed to TodoWidgetUpdater.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId, boolean busy) {
        String provider = null;
        try {
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
            provider = info != null && info.provider != null ? info.provider.getClassName() : null;
        } catch (Throwable ignored) {
        }
        if (provider != null && !Arrays.asList(STATUS_PROVIDERS).contains(provider)) {
            TodoWidgetUpdater.updateWidget(context, manager, appWidgetId, busy);
            return;
        }
        boolean line = provider != null && provider.endsWith("StatusWidgetProviderLine");
        RemoteViews views = new RemoteViews(context.getPackageName(),
                line ? com.solvizo.autologin.official.R.layout.widget_status_glass_line : com.solvizo.autologin.official.R.layout.widget_status_glass);

        SharedPreferences widgetPrefs = context.getSharedPreferences("widget", 0);
        long now = System.currentTimeMillis();
        boolean isBusy = false;
        long since = widgetPrefs.getLong("busySinceStatus", 0L);
        if (busy) {
            if (since == 0L) {
                widgetPrefs.edit().putLong("busySinceStatus", now).apply();
                isBusy = true;
            } else if (now - since > 35000L) {
                widgetPrefs.edit().putLong("busySinceStatus", 0L).apply();
            } else {
                isBusy = true;
            }
        } else if (since != 0L) {
            widgetPrefs.edit().putLong("busySinceStatus", 0L).apply();
        }

        boolean hasAccount;
        try {
            hasAccount = new LocalStore(context, 1).loadAccount() != null;
        } catch (Throwable e) {
            hasAccount = false;
        }
        Network wifi = findWifiNetwork(context);
        LoginRecord record = null;
        try {
            SharedPreferences status = context.getApplicationContext().getSharedPreferences("status", 0);
            String message = status.getString("message", null);
            if (message != null && AuthMessageClassifier.isLoginPrompt(message)) {
                Pair parsed = AuthMessageClassifier.parseAuthStatus(message);
                record = new LoginRecord(status.getLong("time", 0L), (String) parsed.getFirst(), message,
                        status.getInt("level", ((Number) parsed.getSecond()).intValue()));
            }
            if (record == null) {
                record = new LocalStore(context, 0).getLatestRecord();
            }
        } catch (Throwable ignored) {
        }
        boolean recent = record != null && now - record.time < 1800000L;
        boolean verified = record != null && record.detail.startsWith("网络已可用（系统已验证）");
        boolean quotaFull = record != null && record.detail.contains("设备数已满");
        String title;
        String detail;
        String action;
        if (isBusy) {
            title = "正在认证"; detail = "正在连接校园网网关"; action = "认证中";
        } else if (!hasAccount) {
            title = "尚未配置"; detail = "点开扬小智填写账号密码"; action = "去配置";
        } else if (wifi == null) {
            title = "未连接校园网"; detail = "连上 Wi-Fi 后自动认证"; action = "连 Wi-Fi";
        } else if (recent && verified) {
            title = "网络已可用"; detail = "确认可上网"; action = "已验证";
        } else if (recent && record.level == 0) {
            title = "校园网已认证"; detail = "网络正常"; action = "已认证";
        } else if (quotaFull) {
            title = "设备数已满"; detail = "等 3 秒可再点一次"; action = "重试";
        } else if (recent && record.level == 2) {
            title = "认证失败"; detail = oneLine(record.detail); action = "重试";
        } else if (recent) {
            title = "校园网待认证"; detail = oneLine(record.detail); action = "立即认证";
        } else if (record == null || record.level != 0) {
            title = "等待检查"; detail = "点按立即检查一次"; action = "检查";
        } else {
            title = "需要验证一下";
            detail = "上次成功于 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(record.time));
            action = "立即认证";
        }

        String style = widgetPrefs.getString("widget_style", "glass");
        boolean light = "light".equals(style)
                || ("system".equals(style) && (context.getResources().getConfiguration().uiMode & 48) != 32);
        int bg;
        if (!isBusy && hasAccount && wifi != null) {
            if (recent && (verified || record.level == 0)) {
                bg = light ? com.solvizo.autologin.official.R.drawable.widget_bg_glass_ok_light : com.solvizo.autologin.official.R.drawable.widget_bg_glass_ok;
            } else if (recent && record.level == 2) {
                bg = light ? com.solvizo.autologin.official.R.drawable.widget_bg_glass_bad_light : com.solvizo.autologin.official.R.drawable.widget_bg_glass_bad;
            } else if (quotaFull || recent) {
                bg = light ? com.solvizo.autologin.official.R.drawable.widget_bg_glass_amber_light : com.solvizo.autologin.official.R.drawable.widget_bg_glass_amber;
            } else {
                bg = light ? com.solvizo.autologin.official.R.drawable.widget_bg_glass_neutral_light : com.solvizo.autologin.official.R.drawable.widget_bg_glass_neutral;
            }
        } else {
            bg = light ? com.solvizo.autologin.official.R.drawable.widget_bg_glass_amber_light : com.solvizo.autologin.official.R.drawable.widget_bg_glass_amber;
        }
        int dot;
        if (recent && record.level == 0) {
            dot = light ? com.solvizo.autologin.official.R.drawable.widget_dot_glass_ok_light : com.solvizo.autologin.official.R.drawable.widget_dot_glass_ok;
        } else if (recent && record.level == 2) {
            dot = light ? com.solvizo.autologin.official.R.drawable.widget_dot_glass_bad_light : com.solvizo.autologin.official.R.drawable.widget_dot_glass_bad;
        } else {
            dot = light ? com.solvizo.autologin.official.R.drawable.widget_dot_glass_amber_light : com.solvizo.autologin.official.R.drawable.widget_dot_glass_amber;
        }

        PendingIntent connect = PendingIntent.getActivity(context, appWidgetId + 600000,
                new Intent(context, WidgetConnectActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(com.solvizo.autologin.official.R.id.widget_root, connect);
        views.setOnClickPendingIntent(com.solvizo.autologin.official.R.id.widget_action, connect);
        views.setInt(com.solvizo.autologin.official.R.id.widget_root, "setBackgroundResource", bg);
        views.setImageViewResource(com.solvizo.autologin.official.R.id.widget_dot, dot);
        views.setTextViewText(com.solvizo.autologin.official.R.id.widget_title, title);
        views.setTextViewText(com.solvizo.autologin.official.R.id.widget_detail, detail);
        views.setTextViewText(com.solvizo.autologin.official.R.id.widget_action_text, action);
        views.setTextColor(com.solvizo.autologin.official.R.id.widget_title, light ? -15325891 : -1);
        views.setTextColor(com.solvizo.autologin.official.R.id.widget_detail, light ? -1290394307 : -1275068417);
        views.setTextColor(com.solvizo.autologin.official.R.id.widget_action_text, light ? -1 : -15524045);
        views.setImageViewResource(com.solvizo.autologin.official.R.id.widget_action_icon,
                light ? com.solvizo.autologin.official.R.drawable.widget_ic_refresh_light : com.solvizo.autologin.official.R.drawable.widget_ic_refresh_dark);
        manager.updateAppWidget(appWidgetId, views);
    }

    private static String oneLine(String text) {
        String flat = text.replace("\n", " ");
        return flat.length() > 24 ? flat.substring(0, 24) : flat;
    }

    // ==== timetable and WebVPN ====

    /**
     * The graduate system's session cookie (stage 0) for this run: CourseSessionSaver sets it when
     * the SSO screen returns, ClearCourseDialog clears it; CourseActionRunnable syncs with it.
     */
    public static String session;
    /** The same for the undergraduate system (stage 1). */
    public static String ugSession;
    /** Swatches of the add-course form; colorFor picks course colours from the same ten. */
    public static int[] courseColors = {
            -13607174, -1091257, -15681151, -680437, -16728876, -6543440, -26624, -12627531, -10453621, -769226
    };

    /** The gateway and the sign-in service as the university runs them; "vpn_origin"/"sso_origin" replace them. */
    public static final String VPN_DEFAULT_ORIGIN = "https://webvpn.yzu.edu.cn";
    public static final String SSO_DEFAULT_ORIGIN = "https://sso.yzu.edu.cn";
    /** WebVPN path of the graduate system (yjsglxt.yzu.edu.cn) behind the gateway. */
    public static final String GRAD_VPN_PATH = "/http/77726476706e69737468656265737421e9fd529b2b287c1e67129ce29d51367b05dc/";

    /** The WebVPN gateway's origin (scheme://host[:port], no trailing slash). */
    public static String vpnOrigin() {
        return originSetting("vpn_origin", VPN_DEFAULT_ORIGIN);
    }

    /** The sign-in service's origin. */
    public static String ssoOrigin() {
        return originSetting("sso_origin", SSO_DEFAULT_ORIGIN);
    }

    static String originSetting(String key, String fallback) {
        String value = prefs != null ? prefs.getString(key, null) : null;
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        value = value.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /** host[:port] of the gateway, as its URLs contain it. */
    public static String vpnHost() {
        String authority = URI.create(vpnOrigin()).getRawAuthority();
        return authority != null ? authority : vpnOrigin();
    }

    /** The sign-in page whose service leads back to the gateway's login (the SSO screen's entry). */
    public static String ssoEntryUrl() {
        try {
            return ssoOrigin() + "/login?service=" + URLEncoder.encode(vpnOrigin() + "/login?cas_login=true", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether a URL is a page of the sign-in service. When the gateway itself signs in (one origin
     * for both), only its /login pages count.
     */
    public static boolean isSsoPage(String url) {
        String sso = ssoOrigin();
        if (sso.equals(vpnOrigin())) {
            return url.startsWith(sso + "/login");
        }
        return url.startsWith(sso + "/") || url.equals(sso);
    }

    /** A path of the graduate system through the gateway, e.g. gmis/student/default/index. */
    public static String vpnUrlFor(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return vpnOrigin() + GRAD_VPN_PATH + path;
    }

    /** Adds a bare query parameter (the gateway's vpn-12-o1-<host> marker) to a URL. */
    public static String appendQueryParam(String url, String param) {
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + param;
    }

    /** Moves a gateway URL onto the configured gateway and adds its host marker parameter. */
    public static String withVpnHost(String url, String hostParam) {
        if (url.startsWith(VPN_DEFAULT_ORIGIN)) {
            url = vpnOrigin() + url.substring(VPN_DEFAULT_ORIGIN.length());
        }
        return appendQueryParam(url, hostParam);
    }

    /**
     * Reads a week text as the academic systems write it ("1-16", "1-8周,10-17周", "1-15单",
     * "2-16双", "3周") into the set of its weeks.
     */
    public static WeekRange parseWeeks(String text) {
        String raw = text == null ? "" : text.trim();
        LinkedHashSet<Integer> weeks = new LinkedHashSet<>();
        for (String part : raw.split("[,，、;；\\s]+")) {
            String p = part.replace("第", "").replace("周", "").replace("(", "").replace(")", "")
                    .replace("（", "").replace("）", "").trim();
            int parity = p.contains("单") ? 1 : p.contains("双") ? 2 : 0;
            p = p.replace("单", "").replace("双", "").trim();
            if (p.isEmpty()) {
                continue;
            }
            String[] ends = p.split("[-–—~～至]");
            int from;
            int to;
            try {
                from = Integer.parseInt(ends[0].trim());
                to = ends.length > 1 && !ends[ends.length - 1].trim().isEmpty() ? Integer.parseInt(ends[ends.length - 1].trim()) : from;
            } catch (NumberFormatException e) {
                continue;
            }
            for (int w = from; w <= to && w <= 30; w++) {
                if (w < 1 || parity == 1 && w % 2 == 0 || parity == 2 && w % 2 == 1) {
                    continue;
                }
                weeks.add(w);
            }
        }
        return new WeekRange(raw, weeks);
    }

    /** The courses added by hand, in the order they were added. */
    public static ArrayList<CustomCourse> loadCustomCourses(Context context) {
        ArrayList<CustomCourse> list = new ArrayList<>();
        String json = context.getSharedPreferences("course_custom", 0).getString("items", null);
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new CustomCourse(o.optLong("id"), o.optString("name"), o.optInt("day"), o.optInt("period", 1),
                        o.optInt("span", 1), o.optString("weeks"), o.optString("room"), o.optString("teacher")));
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    public static void saveCustomCourses(Context context, List courses) {
        JSONArray array = new JSONArray();
        try {
            for (Object item : courses) {
                CustomCourse c = (CustomCourse) item;
                array.put(new JSONObject().put("id", c.id).put("name", c.name).put("day", c.day)
                        .put("period", c.period).put("span", c.span).put("weeks", c.weeks)
                        .put("room", c.room).put("teacher", c.teacher));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences("course_custom", 0).edit().putString("items", array.toString()).apply();
    }

    /**
     * Classrooms the user changed, keyed by course name, weekday and first period
     * (TimetableView.roomKey); they win over the system's rooms until restored.
     */
    public static LinkedHashMap<String, String> loadCourseRoomFixes(Context context) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String json = context.getSharedPreferences("course_room_fixes", 0).getString("map", null);
        if (json == null) {
            return map;
        }
        try {
            JSONObject o = new JSONObject(json);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, o.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    public static void saveCourseRoomFixes(Context context, LinkedHashMap<String, String> fixes) {
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<String, String> e : fixes.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences("course_room_fixes", 0).edit().putString("map", o.toString()).apply();
    }

    /** Keeps the graduate timetable (stage 0) that a sync fetched. */
    public static void saveCourseTable(Context context, CourseTable table) {
        TimetableStore.save(context, table, false);
    }

    /** Keeps the undergraduate timetable (stage 1) that a sync fetched. */
    public static void saveUgCourseTable(Context context, CourseTable table) {
        TimetableStore.save(context, table, true);
    }

    /**
     * The undergraduate timetable for the course page: the saved one, or with force (or none saved)
     * a fresh one from the system with the session kept from the last sign-in. Without a session,
     * or when the system sends the gateway's sign-in page back, the answer is NeedLogin.
     */
    public static CampusHelper loadTimetable(Context context, boolean force) {
        SavedTimetable saved = TimetableStore.loadAlternate(context);
        if (saved != null && !force) {
            return new CachedCourseSource(saved.table);
        }
        String cookie = ugSession != null ? ugSession
                : context.getSharedPreferences("ug_course_session", 0).getString("cookie", null);
        if (cookie == null || cookie.trim().isEmpty()) {
            return saved != null ? new CachedCourseSource(saved.table) : new NeedLogin("还没有登录本科教务");
        }
        try {
            ScheduleSync sync = new ScheduleSync();
            sync.handle = cookie;
            if (!sync.isLoggedIn()) {
                return saved != null ? new CachedCourseSource(saved.table) : new NeedLogin("本科教务的登录已过期");
            }
            CourseTable table = ScheduleSync.parseSchedule(sync.fetchSchedule());
            if (table == null || table.rows.isEmpty()) {
                return saved != null ? new CachedCourseSource(saved.table) : new FailedResult("教务系统没返回课表数据");
            }
            saveUgCourseTable(context, table);
            return new CachedCourseSource(table);
        } catch (IOException e) {
            if (saved != null) {
                return new CachedCourseSource(saved.table);
            }
            return new FailedResult(e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

    // ==== todo alarms ====

    /**
     * Whether the reminder of this todo is switched off ("muted:" + id in the todo preferences,
     * written when the todo is saved: whole-day and untimed todos are muted, and 不提醒 mutes).
     */
    public static boolean isTodoMuted(Context context, String id) {
        return context.getSharedPreferences("qa_clean_todo", 0).getBoolean("muted:" + id, false);
    }

    /** The broadcast that TodoReminderReceiver gets for one todo; its request code is the id's hash. */
    private static PendingIntent todoAlarmIntent(Context context, UserTodo todo) {
        Intent intent = new Intent(context, TodoReminderReceiver.class)
                .putExtra("id", todo.id)
                .putExtra("title", todo.title);
        return PendingIntent.getBroadcast(context, todo.id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Arms the reminder of one todo at its due time less the lead (its own lead, else the default
     * from ReminderPrefs) and records that moment as "alarmAt:" + id. A done, untimed or muted
     * todo, one whose reminder for this due time has already fired ("firedDue:" + id), and one
     * whose reminder time has passed get no alarm, and any armed one is cancelled.
     */
    public static void scheduleTodoAlarm(Context context, UserTodo todo) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = app.getSharedPreferences("qa_clean_todo", 0);
        long at = todo.reminderTime(ReminderPrefs.getDefaultLeadMinutes(app));
        if (todo.isDone() || !todo.hasDueTime() || isTodoMuted(app, todo.id)
                || sp.getLong("firedDue:" + todo.id, 0L) == todo.dueAt || at <= System.currentTimeMillis()) {
            cancelTodoAlarm(app, todo);
            return;
        }
        sp.edit().putLong("alarmAt:" + todo.id, at).apply();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent pending = todoAlarmIntent(app, todo);
        try {
            if (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
            }
        } catch (SecurityException e) {
            // Exact alarms were withdrawn in between: an inexact alarm still reminds.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
        }
    }

    /** Cancels the armed reminder of this todo and forgets its alarm time. */
    public static void cancelTodoAlarm(Context context, UserTodo todo) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(todoAlarmIntent(app, todo));
        }
        app.getSharedPreferences("qa_clean_todo", 0).edit().remove("alarmAt:" + todo.id).apply();
    }

    /**
     * Re-arms the reminders of all todos, as after a reboot or a change of the default lead:
     * open timed todos get their alarm again, the others lose theirs.
     */
    public static void scheduleTodoAlarms(Context context) {
        List todos = new TodoStore(context, 0).getUserTodos();
        for (Object item : todos) {
            UserTodo todo = (UserTodo) item;
            if (todo.isDone() || !todo.hasDueTime()) {
                cancelTodoAlarm(context, todo);
            } else {
                scheduleTodoAlarm(context, todo);
            }
        }
    }


    // ==== app backend ====

    /** The app backend, used while the "server_base" setting names no other. */
    private static final String DEFAULT_SERVER_BASE = "https://campus-app.example";
    /** The running version (the manifest's versionCode); only a higher code is an update. */
    public static final long APP_VERSION_CODE = 12L;
    /** How long fetchLatestUpdate(true) answers from its last lookup. */
    private static final long UPDATE_CACHE_MS = 30 * 60_000L;
    /** When the latest release was last looked up; 0 before the first lookup or after a reset. */
    public static long cachedUpdateAt;
    /** What that lookup found: the newer release (null for none) and its whole answer. */
    private static ReleaseInfo cachedUpdate;
    private static JSONObject cachedUpdateJson;
    /** Statistics uploads that are running, so one day's upload is not sent twice at once. */
    private static final Set<String> statsRunning = ConcurrentHashMap.newKeySet();

    /** The backend base address without a trailing slash: the "server_base" setting or the default. */
    public static String resolveServerBase() {
        SharedPreferences server = prefs;
        String base = server != null ? server.getString("server_base", null) : null;
        if (base == null || base.trim().isEmpty()) {
            base = DEFAULT_SERVER_BASE;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * Opens the "yzu_server" preferences and the stored remote config where a worker, receiver or
     * tile runs before MainActivity; before this, the config getter answers (and caches) defaults.
     */
    public static void openServerPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("yzu_server", 0);
        }
        if (RemoteConfigStore.INSTANCE.getPrefs() == null) {
            RemoteConfigStore.INSTANCE.init(context);
        }
    }

    private static HttpURLConnection openBackend(String path) throws IOException {
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : resolveServerBase() + path;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(10000);
        conn.setUseCaches(false);
        return conn;
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** A string member, "" when it is missing or JSON null. */
    private static String jsonText(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    /**
     * The newest active announcement (GET /api/app/announcement), or null when there is none (204)
     * or the backend cannot be reached. Blocking; never throws, since its callers run it on bare
     * threads and workers.
     */
    public static Announcement fetchAnnouncement() {
        HttpURLConnection conn = null;
        try {
            conn = openBackend("/api/app/announcement");
            if (conn.getResponseCode() != 200) {
                return null;
            }
            JSONObject json = new JSONObject(readText(conn.getInputStream()));
            long id = json.optLong("id", 0L);
            if (id <= 0) {
                return null;
            }
            ArrayList<String> items = new ArrayList<>();
            JSONArray list = json.optJSONArray("items");
            for (int i = 0; list != null && i < list.length(); i++) {
                String item = list.isNull(i) ? "" : list.optString(i, "").trim();
                if (!item.isEmpty()) {
                    items.add(item);
                }
            }
            String buttonText = jsonText(json, "buttonText");
            String kind = jsonText(json, "kind");
            return new Announcement(id, jsonText(json, "title"), jsonText(json, "content"),
                    buttonText.isEmpty() ? "知道了" : buttonText, kind.isEmpty() ? "info" : kind,
                    jsonText(json, "subtitle"), jsonText(json, "badge"), jsonText(json, "theme"),
                    jsonText(json, "coverUrl"), items, jsonText(json, "action"), json.optBoolean("notify", false),
                    jsonText(json, "notifyTitle"), jsonText(json, "notifyBody"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts an announcement that asks for it (notify) as a notification, once per id: not when its
     * dialog was already closed (last_announcement_id_v1) or it was already posted. Opening the
     * notification opens MainActivity, which shows the announcement dialog.
     */
    public static void showAnnouncementNotification(Context context, Announcement announcement) {
        if (!announcement.notify) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences settings = appContext.getSharedPreferences("settings", 0);
        if (announcement.id <= settings.getLong("last_announcement_id_v1", -1L)
                || announcement.id <= settings.getLong("last_notified_announcement_id_v1", -1L)) {
            return;
        }
        NotificationManager manager = appContext.getSystemService(NotificationManager.class);
        if (manager != null) {
            NotificationChannel channel = new NotificationChannel("announcements", "公告",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("新学期提示、服务调整等重要公告");
            manager.createNotificationChannel(channel);
        }
        if (Build.VERSION.SDK_INT >= 33
                && appContext.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat notify = NotificationManagerCompat.from(appContext);
        if (!notify.areNotificationsEnabled()) {
            return;
        }
        String title = !announcement.notifyTitle.trim().isEmpty() ? announcement.notifyTitle : announcement.title;
        String body = !announcement.notifyBody.trim().isEmpty() ? announcement.notifyBody : announcement.content;
        Intent open = new Intent(appContext, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(appContext, 20250301, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "announcements")
                .setSmallIcon(com.solvizo.autologin.official.R.drawable.ic_stat_signal)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pi)
                .setAutoCancel(true);
        try {
            notify.notify(1201, builder.build());
        } catch (Throwable ignored) {
            // 通知被系统拒绝时不再记录，下次轮询再试。
            return;
        }
        settings.edit().putLong("last_notified_announcement_id_v1", announcement.id).apply();
    }

    /**
     * The release newer than this version (GET /api/app/release/latest), or null when there is
     * none (204) or self-update is switched off. With allowCache, a lookup younger than
     * UPDATE_CACHE_MS is answered from cachedUpdate; resetting cachedUpdateAt forces a new one.
     * Network errors and other HTTP answers throw.
     */
    public static ReleaseInfo fetchLatestUpdate(boolean allowCache) throws Exception {
        long now = System.currentTimeMillis();
        if (allowCache && cachedUpdateAt > 0 && now - cachedUpdateAt < UPDATE_CACHE_MS) {
            return cachedUpdate;
        }
        if (!RemoteConfigStore.isFeatureEnabled("selfUpdate")) {
            return null;
        }
        HttpURLConnection conn = openBackend("/api/app/release/latest?versionCode=" + APP_VERSION_CODE);
        try {
            int status = conn.getResponseCode();
            ReleaseInfo info = null;
            JSONObject json = null;
            if (status == 200) {
                json = new JSONObject(readText(conn.getInputStream()));
                info = new ReleaseInfo(json.optLong("versionCode", 0L), jsonText(json, "versionName"),
                        jsonText(json, "notes"), json.optLong("minimumVersionCode", 0L));
            } else if (status != 204) {
                throw new IOException("HTTP " + status);
            }
            cachedUpdate = info;
            cachedUpdateJson = json;
            cachedUpdateAt = now;
            return info;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Downloads the latest release's package into the cache folder "updates" (the FileProvider
     * shares it with the installer), reporting a DownloadProgress to onProgress as bytes arrive and
     * once more, with verifying set, while the size and SHA-256 are checked. Blocking; a failure
     * throws IllegalStateException with the reason shown to the user, or the network's exception.
     * A package that fails the check drops the cached lookup, so a retry asks for the release again.
     */
    public static File downloadUpdate(Context context, Function1 onProgress) throws Exception {
        JSONObject release = cachedUpdateJson;
        if (release == null || cachedUpdateAt <= 0 || System.currentTimeMillis() - cachedUpdateAt >= UPDATE_CACHE_MS) {
            fetchLatestUpdate(false);
            release = cachedUpdateJson;
        }
        String path = release == null ? "" : jsonText(release, "downloadPath");
        if (path.isEmpty()) {
            throw new IllegalStateException("没有可下载的新版本");
        }
        long expectedSize = release.optLong("size", -1L);
        String expectedHash = jsonText(release, "sha256");
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) {
            name = "update-" + release.optLong("versionCode") + ".apk";
        }
        File dir = new File(context.getCacheDir(), "updates");
        dir.mkdirs();
        File part = new File(dir, name + ".part");
        File apk = new File(dir, name);
        HttpURLConnection conn = openBackend(path);
        conn.setReadTimeout(20000);
        long received = 0;
        try {
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IllegalStateException("服务器返回 HTTP " + status);
            }
            long length = conn.getContentLengthLong();
            Long total = length > 0 ? Long.valueOf(length) : expectedSize > 0 ? Long.valueOf(expectedSize) : null;
            onProgress.invoke(new DownloadProgress(0L, total, false));
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[65536];
                long reported = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    received += n;
                    // About every 1% (or 256 KB when the size is unknown), not for every block.
                    long step = total != null ? Math.max(65536L, total / 100) : 262144L;
                    if (received - reported >= step) {
                        reported = received;
                        onProgress.invoke(new DownloadProgress(received, total, false));
                    }
                }
            }
            onProgress.invoke(new DownloadProgress(received, total, true));
            if ((total != null && received != total) || (expectedSize > 0 && received != expectedSize)) {
                part.delete();
                cachedUpdateAt = 0;
                throw new IllegalStateException("安装包不完整");
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            String headerHash = conn.getHeaderField("X-Content-SHA256");
            String want = !expectedHash.isEmpty() ? expectedHash : headerHash;
            if (want != null && !want.isEmpty() && !want.equalsIgnoreCase(hex.toString())) {
                part.delete();
                cachedUpdateAt = 0;
                throw new IllegalStateException("安装包校验失败");
            }
        } finally {
            conn.disconnect();
        }
        apk.delete();
        if (!part.renameTo(apk)) {
            throw new IllegalStateException("无法保存安装包");
        }
        return apk;
    }

    /** The install id shared with the feedback client ("yzu_install_stats"/install_id), made once. */
    private static String installId(SharedPreferences stats) {
        String id = stats.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            stats.edit().putString("install_id", id).apply();
        }
        return id;
    }

    /** Runs one statistics upload on a daemon thread unless the same one is already running. */
    private static void startStatsUpload(String key, Runnable upload) {
        if (!statsRunning.add(key)) {
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                upload.run();
            } finally {
                statsRunning.remove(key);
            }
        }, "stats-" + key);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reports that a feature ("login", "course_import", "widget") was used, at most once a day per
     * feature and only while telemetry is on: StatsUploader kind 0 stores "day:"+feature on success.
     */
    public static void reportFeatureUsage(Context context, String feature) {
        openServerPrefs(context);
        if (!RemoteConfigStore.isFeatureEnabled("telemetry")) {
            return;
        }
        SharedPreferences stats = context.getApplicationContext().getSharedPreferences("yzu_install_stats", 0);
        String day = LocalDate.now().toString();
        if (day.equals(stats.getString("day:" + feature, null))) {
            return;
        }
        startStatsUpload("feature:" + feature, new StatsUploader(stats, feature, day, installId(stats), APP_VERSION_CODE, 0));
    }

    /**
     * Reports one day of use, at most once a day (StatsUploader kind 1 stores the day as
     * "usage_stamp"). Callers check the telemetry switch.
     */
    public static void reportDailyUsage(Context context) {
        openServerPrefs(context);
        SharedPreferences stats = context.getApplicationContext().getSharedPreferences("yzu_install_stats", 0);
        String day = LocalDate.now().toString();
        if (day.equals(stats.getString("usage_stamp", null))) {
            return;
        }
        // Kind 1 sends its installId argument as the day and its day argument as the install id,
        // and stores its feature argument as the stamp, so the arguments go in that order.
        startStatsUpload("usage", new StatsUploader(stats, day, installId(stats), day, APP_VERSION_CODE, 1));
    }

    /**
     * Sends the install report once per version, while telemetry is on: VersionReporter stores
     * "reported_version_code" when ReportClient's report is accepted. The report's account is the
     * anonymous install id; the app asks for no e-mail address.
     */
    public static void reportInstallIfNeeded(Context context) {
        openServerPrefs(context);
        if (!RemoteConfigStore.isFeatureEnabled("telemetry")) {
            return;
        }
        SharedPreferences stats = context.getApplicationContext().getSharedPreferences("yzu_install_stats", 0);
        if (stats.getLong("reported_version_code", -1L) == APP_VERSION_CODE) {
            return;
        }
        startStatsUpload("install", new VersionReporter(stats, APP_VERSION_CODE, installId(stats), ""));
    }

    /** Makes the first occurrence of label in text a link that hands url to callback. */
    public static void applyLinkSpan(SpannableStringBuilder text, String label, String url, ViewCallback callback) {
        int start = text.toString().indexOf(label);
        if (start >= 0) {
            text.setSpan(new LinkSpan(callback, url), start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
