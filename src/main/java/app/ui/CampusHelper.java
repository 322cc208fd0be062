/*
 * The app's shared static helpers, one section per part of the app: campus-network login, status
 * widgets and alerts; the timetable store and WebVPN addresses; todo alarms; the app backend.
 * It is also the base of the timetable load results (CachedCourseSource, FailedResult, AppState).
 */
package app.ui;

import android.content.SharedPreferences;

public class CampusHelper {
    /** The "yzu_server" preferences, opened by MainActivity and LoginMonitorService. */
    public static SharedPreferences prefs;

    // ==== campus-network login, status widgets and alerts ====

    // ==== timetable and WebVPN ====

    /**
     * The graduate system's session cookie (stage 0) for this run: CourseSessionSaver sets it when
     * the SSO screen returns, ClearCourseDialog clears it; CourseActionRunnable syncs with it.
     */
    public static String session;
    /** The same for the undergraduate system (stage 1). */
    public static String ugSession;
    /** Swatches of the add-course form; colorFor picks course colours from the same ten. */
    public static int[] widgetColors = {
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
        String authority = java.net.URI.create(vpnOrigin()).getRawAuthority();
        return authority != null ? authority : vpnOrigin();
    }

    /** The sign-in page whose service leads back to the gateway's login (the SSO screen's entry). */
    public static String ssoEntryUrl() {
        try {
            return ssoOrigin() + "/login?service=" + java.net.URLEncoder.encode(vpnOrigin() + "/login?cas_login=true", "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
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
        java.util.LinkedHashSet<Integer> weeks = new java.util.LinkedHashSet<>();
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
    public static java.util.ArrayList<CustomCourse> loadCustomCourses(android.content.Context context) {
        java.util.ArrayList<CustomCourse> list = new java.util.ArrayList<>();
        String json = context.getSharedPreferences("course_custom", 0).getString("items", null);
        if (json == null) {
            return list;
        }
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject o = array.getJSONObject(i);
                list.add(new CustomCourse(o.optLong("id"), o.optString("name"), o.optInt("day"), o.optInt("period", 1),
                        o.optInt("span", 1), o.optString("weeks"), o.optString("room"), o.optString("teacher")));
            }
        } catch (org.json.JSONException ignored) {
        }
        return list;
    }

    public static void saveCustomCourses(android.content.Context context, java.util.List courses) {
        org.json.JSONArray array = new org.json.JSONArray();
        try {
            for (Object item : courses) {
                CustomCourse c = (CustomCourse) item;
                array.put(new org.json.JSONObject().put("id", c.id).put("name", c.name).put("day", c.day)
                        .put("period", c.period).put("span", c.span).put("weeks", c.weeks)
                        .put("room", c.room).put("teacher", c.teacher));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences("course_custom", 0).edit().putString("items", array.toString()).apply();
    }

    /**
     * Classrooms the user changed, keyed by course name, weekday and first period
     * (TimetableView.roomKey); they win over the system's rooms until restored.
     */
    public static java.util.LinkedHashMap<String, String> loadCourseRoomFixes(android.content.Context context) {
        java.util.LinkedHashMap<String, String> map = new java.util.LinkedHashMap<>();
        String json = context.getSharedPreferences("course_room_fixes", 0).getString("map", null);
        if (json == null) {
            return map;
        }
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            java.util.Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, o.optString(key));
            }
        } catch (org.json.JSONException ignored) {
        }
        return map;
    }

    public static void saveCourseRoomFixes(android.content.Context context, java.util.LinkedHashMap<String, String> fixes) {
        org.json.JSONObject o = new org.json.JSONObject();
        try {
            for (java.util.Map.Entry<String, String> e : fixes.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences("course_room_fixes", 0).edit().putString("map", o.toString()).apply();
    }

    /** Keeps the graduate timetable (stage 0) that a sync fetched. */
    public static void saveCourseTable(android.content.Context context, CourseTable table) {
        TimetableStore.save(context, table, false);
    }

    /** Keeps the undergraduate timetable (stage 1) that a sync fetched. */
    public static void saveUgCourseTable(android.content.Context context, CourseTable table) {
        TimetableStore.save(context, table, true);
    }

    /**
     * The undergraduate timetable for the course page: the saved one, or with force (or none saved)
     * a fresh one from the system with the session kept from the last sign-in. Without a session,
     * or when the system sends the gateway's sign-in page back, the answer is NeedLogin.
     */
    public static CampusHelper loadTimetable(android.content.Context context, boolean force) {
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
        } catch (java.io.IOException e) {
            if (saved != null) {
                return new CachedCourseSource(saved.table);
            }
            return new FailedResult(e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

    // ==== todo alarms ====

    // ==== app backend ====

}
