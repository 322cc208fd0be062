/*
 * Helpers of the login area's tests (LoginJobsTest, LoginWorkerTest, LoginMonitorServiceTest,
 * app.ui.CampusLoginTest, app.ui.CampusHelperLoginTest, app.notify.NotifierTest): the saved
 * account and the device state a test depends on (auto login, Wi-Fi), driving the code-built
 * screen (finding views by their text, clicking rows, reading the toast and the sheets), waiting
 * for background work with a bounded loop on the paused main looper, and acting as another device
 * on the gateway stand-in.
 */
package com.solvizo.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.CampusHelper;
import app.ui.Credentials;
import app.ui.LocalStore;
import stubs.PortalServer;
import androidx.work.WorkQuery;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class LoginTestKit {
    private LoginTestKit() {
    }

    /** The application the tests run the app in. */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves an account the way the app keeps it (encrypted under the key-store alias). */
    public static void saveAccount(String userId, String password, String service) {
        new LocalStore(app()).saveAccount(new Credentials(userId, password, service, 0L));
    }

    public static Credentials savedAccount() {
        return new LocalStore(app()).loadAccount();
    }

    public static String statusMessage() {
        return app().getSharedPreferences("status", 0).getString("message", null);
    }

    public static void setAuto(boolean enabled, String mode) {
        app().getSharedPreferences("settings", 0).edit().putBoolean("auto_enabled", enabled).putString("auto_mode", mode).commit();
    }

    /** The Wi-Fi network Robolectric's connectivity service offers (none after removeWifi). */
    public static Network wifi() {
        return CampusHelper.findWifiNetwork(app());
    }

    /** Takes the device off Wi-Fi: only the cellular network stays. */
    public static void removeWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = wifi();
        if (wifi != null) {
            shadowOf(cm).removeNetwork(wifi);
        }
    }

    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls until done, running the main looper meanwhile; fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the login started from the screen to end (LoginResultTask ran). */
    public static void waitLogin(MainActivity activity) {
        waitFor("the screen's login", 15000, () -> !activity.checking && !activity.autoLoginRunning.get());
    }

    /** Runs the main looper's delayed posts for the given time (the 450/700/1200 ms follow-ups). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The toast label MainActivity shows, or null. */
    public static String toast(MainActivity activity) {
        return activity.toastView == null ? null : activity.toastView.getText().toString();
    }

    /** The first visible TextView whose text contains part, depth first; null when none. */
    public static TextView findText(View root, String part) {
        return find(root, part, false);
    }

    private static TextView find(View root, String text, boolean exact) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView) {
            String shown = ((TextView) root).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return (TextView) root;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing exactly text: the nearest clickable view from that label up. */
    public static void click(View root, String text) {
        TextView label = find(root, text, true);
        if (label == null) {
            throw new AssertionError("no view shows " + text);
        }
        View v = label;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.performClick()) {
            throw new AssertionError("nothing handles a tap on " + text);
        }
        idle();
    }

    /** The newest dialog on screen that shows text. */
    public static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    public static View screen(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    public static List<WorkInfo> work(String uniqueName) throws Exception {
        return WorkManager.getInstance(app()).getWorkInfosForUniqueWork(uniqueName).get();
    }

    /** Whether the unique work has a run that is not finished (enqueued, running or blocked). */
    public static boolean pending(String uniqueName) throws Exception {
        for (WorkInfo info : work(uniqueName)) {
            if (!info.getState().isFinished()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until no work of this test runs any more, so no login outlives the test (at most 10 s). */
    public static void settleWork() {
        waitFor("running work to end", 10000, () -> {
            try {
                return WorkManager.getInstance(app()).getWorkInfos(
                        WorkQuery.fromStates(WorkInfo.State.RUNNING)).get().isEmpty();
            } catch (Exception e) {
                return true;
            }
        });
    }

    /** Enqueues through the app's own call and waits until that new run of the unique work has ended. */
    public static WorkInfo runWork(String uniqueName, Runnable enqueue) throws Exception {
        Set<UUID> before = new HashSet<>();
        for (WorkInfo info : work(uniqueName)) before.add(info.getId());
        enqueue.run();
        WorkInfo[] ran = new WorkInfo[1];
        waitFor("a new run of " + uniqueName, 15000, () -> {
            try {
                for (WorkInfo info : work(uniqueName)) {
                    if (!before.contains(info.getId()) && info.getState().isFinished()) {
                        ran[0] = info;
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return ran[0];
    }

    /** Logs userId in from another device (address 192.0.2.77 in the queryString) on the stand-in. */
    public static void otherDeviceOnline(PortalServer portal, String userId, String password, String service) throws Exception {
        String base = "http://127.0.0.1:" + portal.port();
        HttpURLConnection home = (HttpURLConnection) new URL(base + "/eportal/index.jsp?wlanuserip=192.0.2.77").openConnection();
        String cookie = home.getHeaderField("Set-Cookie").split(";")[0];
        home.getInputStream().readAllBytes();
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/eportal/InterFace.do?method=login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Cookie", cookie);
        String form = "userId=" + enc(userId) + "&password=" + enc(password) + "&service=" + enc(service)
                + "&queryString=" + enc("wlanuserip=192.0.2.77&mac=020000000077");
        try (OutputStream out = login.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!answer.contains("success")) {
            throw new AssertionError("the other device could not log in: " + answer);
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
