/*
 * The app's notifier, picked by the kind given at construction. Kind 4 reports campus-network
 * login outcomes (status preferences, login records, the drop alert); kind 3 fetches the
 * timetable for the course page.
 */
package app.notify;

import android.content.Context;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.core.app.NotificationCompat;
import app.ui.AuthMessageClassifier;
import app.ui.CachedCourseSource;
import app.ui.CampusHelper;
import app.ui.CourseTable;
import app.ui.FailedResult;
import app.ui.LocalStore;
import app.ui.LoginOutcome;
import app.ui.LoginRecord;
import app.ui.NeedLogin;
import app.ui.SavedTimetable;
import app.ui.SchoolTimetableClient;
import app.ui.TermInfo;
import app.ui.TimetableStore;
import com.solvizo.autologin.RetryActionReceiver;
import notification.NotificationHelper;

public final class Notifier {
    public final Context context;
    public final int kind;

    public Notifier(Context context, int kind) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.kind = kind;
    }

    // ---- kind 4: login outcomes ----

    /** A login of the app's own (the connect page, a widget tap): status and record; a success clears the drop alert. */
    public void notifyOutcome(LoginOutcome outcome) {
        int level = levelOf(outcome);
        report(outcome.message, level);
        if (outcome.authed) {
            clearAlert();
        }
    }

    /** A background login (LoginWorker): status and record, the drop alert when it failed. */
    public void showResult(LoginOutcome outcome) {
        int level = levelOf(outcome);
        report(outcome.message, level);
        if (outcome.authed) {
            clearAlert();
        } else {
            postAlert(outcome.message, outcome.deviceLimit);
        }
    }

    /** A login of the fast-mode monitor (MonitorTask): the same as showResult. */
    public void showOutcome(LoginOutcome outcome) {
        showResult(outcome);
    }

    /** A state without a login attempt (no Wi-Fi, no account, unreadable account); a failure alerts. */
    public void showMessage(String message) {
        int level = ((Number) AuthMessageClassifier.parseAuthStatus(message).getSecond()).intValue();
        report(message, level);
        if (level == 2) {
            postAlert(message, false);
        }
    }

    /** 0 authenticated, 2 failed, 1 anything else, as AuthMessageClassifier reads the message. */
    private static int levelOf(LoginOutcome outcome) {
        if (outcome.authed) {
            return 0;
        }
        return ((Number) AuthMessageClassifier.parseAuthStatus(outcome.message).getSecond()).intValue();
    }

    /** The "status" preferences (message, time, level), a login record and the widgets redrawn. */
    private void report(String message, int level) {
        long now = System.currentTimeMillis();
        context.getSharedPreferences("status", 0).edit()
                .putString("message", message).putLong("time", now).putInt("level", level).apply();
        String title = level == 0 ? "认证成功" : level == 2 ? "认证失败"
                : (String) AuthMessageClassifier.parseAuthStatus(message).getFirst();
        new LocalStore(context, 0).addRecord(new LoginRecord(now, title, message, level));
        CampusHelper.refreshAllWidgets(context);
    }

    /**
     * The drop alert (id 77 on campus_alerts) with its 立即重试 action for RetryActionReceiver,
     * while alerts/enabled. alerts/fails counts the failures in a row, alerts/active marks the
     * alert as shown.
     */
    private void postAlert(String message, boolean deviceLimit) {
        NotificationHelper helper = new NotificationHelper(context);
        SharedPreferences alerts = helper.prefs;
        if (!alerts.getBoolean("enabled", true)) {
            return;
        }
        int fails = alerts.getInt("fails", 0) + 1;
        alerts.edit().putInt("fails", fails).apply();
        if (!CampusHelper.canPostNotifications(context)) {
            return;
        }
        helper.createChannels();
        PendingIntent retry = PendingIntent.getBroadcast(context, 77,
                new Intent(context, RetryActionReceiver.class)
                        .setAction("com.solvizo.autologin.RETRY_LOGIN"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String text = fails > 1 ? message + "（已连续 " + fails + " 次）" : message;
        NotificationCompat.Builder builder = helper.newBuilder(NotificationHelper.CHANNEL_ALERTS)
                .setContentTitle(deviceLimit ? "校园网设备数已满" : "校园网认证失败")
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setOnlyAlertOnce(fails > 1)
                .addAction(0, "立即重试", retry);
        try {
            helper.notificationManager.notify(NotificationHelper.ALERT_ID, builder.build());
            alerts.edit().putBoolean("active", true).apply();
        } catch (Throwable ignored) {
            // a missing permission at post time
        }
    }

    private void clearAlert() {
        NotificationHelper helper = new NotificationHelper(context);
        if (helper.prefs.getBoolean("active", false) || helper.prefs.getInt("fails", 0) != 0) {
            helper.prefs.edit().putBoolean("active", false).putInt("fails", 0).apply();
            try {
                helper.notificationManager.cancel(NotificationHelper.ALERT_ID);
            } catch (Throwable ignored) {
            }
        }
    }

    // ---- kind 3: timetable ----

    /**
     * Kind 3: the graduate timetable for the course page (stage 0), the saved one or, with force
     * (or none saved), a fresh one from the graduate system with the session kept from the last
     * sign-in and the stored term. No session, or one the system no longer accepts, gives
     * NeedLogin; an answer without courses gives FailedResult. A saved table stands in when the
     * fresh one can't be had.
     */
    public CampusHelper fetch(boolean force) {
        SavedTimetable saved = TimetableStore.load(context);
        if (saved != null && !force) {
            return new CachedCourseSource(saved.table);
        }
        String cookie = CampusHelper.session != null ? CampusHelper.session
                : context.getSharedPreferences("course_session", 0).getString("cookie", null);
        if (cookie == null || cookie.trim().isEmpty()) {
            return saved != null ? new CachedCourseSource(saved.table) : new NeedLogin("还没有登录研究生教务");
        }
        try {
            SchoolTimetableClient client = new SchoolTimetableClient();
            client.setCookie(cookie);
            if (!client.isSessionValid()) {
                return saved != null ? new CachedCourseSource(saved.table) : new NeedLogin("研究生教务的登录已过期");
            }
            SharedPreferences termPrefs = context.getSharedPreferences("course_term", 0);
            String term = termPrefs.getString("code", "");
            String termName = termPrefs.getString("name", "");
            if (term == null || term.trim().isEmpty()) {
                TermInfo picked = null;
                for (TermInfo t : client.fetchTerms()) {
                    if (picked == null || t.selected && !picked.selected) {
                        picked = t;
                    }
                }
                if (picked == null) {
                    return saved != null ? new CachedCourseSource(saved.table) : new FailedResult("教务系统没返回学期列表");
                }
                term = picked.code;
                termName = picked.name;
                termPrefs.edit().putString("code", term).putString("name", termName).apply();
            }
            CourseTable table = SchoolTimetableClient.Companion.parseCourses(client.fetchTimetable(term), term,
                    termName == null ? "" : termName);
            if (table == null || table.rows.isEmpty()) {
                return saved != null ? new CachedCourseSource(saved.table) : new FailedResult("教务系统没返回课表数据");
            }
            CampusHelper.saveCourseTable(context, table);
            return new CachedCourseSource(table);
        } catch (Exception e) {
            // The client's network failures arrive unchecked (Kotlin).
            if (saved != null) {
                return new CachedCourseSource(saved.table);
            }
            return new FailedResult(e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

}
