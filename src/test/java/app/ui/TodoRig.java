/*
 * Test helper of the todo tests: starts the stand-ins, resets the statics the todo area keeps
 * between tests (the state and samples databases, CampusHelper's and RemoteConfigStore's caches),
 * launches MainActivity as Android does and finds and taps views by their texts.
 */
package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.StandIns;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.app.AlarmManager;
import android.widget.NumberPicker;
import org.robolectric.shadows.ShadowAlarmManager;

public final class TodoRig implements AutoCloseable {
    public final StandIns standIns;
    public final Context app;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    private TodoRig() throws Exception {
        StandIns.resetAppStatics();
        standIns = StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    public static TodoRig start() throws Exception {
        return new TodoRig();
    }
    /** Launches MainActivity (with the given intent, or the launcher's) through its life cycle. */
    public MainActivity launch(Intent intent) {
        controller = intent == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Launches and taps the 记录 tab. */
    public ClipboardPanel openTodoTab() {
        launch(null);
        click(find(activity.tabBar, "记录"));
        idle();
        return activity.pageTodo;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The alarms the app has set. */
    public ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    public void copy(String text) {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("notice", text));
    }

    /** The newest dialog the panel shows. */
    public static Dialog topDialog(ClipboardPanel panel) {
        Dialog d = panel.activeDialog;
        if (d == null && !panel.dialogs.isEmpty()) d = (Dialog) panel.dialogs.get(panel.dialogs.size() - 1);
        return d;
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Taps a view, or the nearest clickable view around it. */
    public static void click(View v) {
        View target = v;
        while (target != null && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) throw new AssertionError("nothing clickable around " + v);
        target.performClick();
        idle();
    }

    /** The first visible text view whose text equals text, or starts with it when text ends with "…". */
    public static TextView find(View root, String text) {
        TextView v = findOrNull(root, text);
        if (v == null) throw new AssertionError("no view \"" + text + "\" in " + texts(root));
        return v;
    }

    /** The last visible text view with this text: a sheet's button rather than its title. */
    public static TextView last(View root, String text) {
        TextView found = null;
        for (TextView v : textViews(root)) if (v.getText().toString().equals(text)) found = v;
        if (found == null) throw new AssertionError("no view \"" + text + "\" in " + texts(root));
        return found;
    }

    public static TextView findOrNull(View root, String text) {
        boolean prefix = text.endsWith("…");
        String t = prefix ? text.substring(0, text.length() - 1) : text;
        for (TextView v : textViews(root)) {
            String s = v.getText().toString();
            if (prefix ? s.startsWith(t) : s.equals(t)) return v;
        }
        return null;
    }

    /** The first visible view whose content description is desc. */
    public static View described(View root, String desc) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, desc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (out.isEmpty()) throw new AssertionError("no view described " + desc);
        return out.get(0);
    }

    /** Every visible view under root. */
    public static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            View v = out.get(i);
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) out.add(((ViewGroup) v).getChildAt(j));
            }
        }
        return out;
    }

    /** The index-th number picker under root. */
    public static NumberPicker picker(View root, int index) {
        List<NumberPicker> out = new ArrayList<>();
        for (View v : all(root)) if (v instanceof NumberPicker) out.add((NumberPicker) v);
        return out.get(index);
    }

    public static List<TextView> textViews(View root) {
        List<TextView> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView v : textViews(root)) out.add(v.getText().toString());
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    @Override
    public void close() throws Exception {
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        standIns.close();
        StandIns.resetAppStatics();
    }
}
