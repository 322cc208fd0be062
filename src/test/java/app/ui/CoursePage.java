/*
 * Test helper for the course page (page 3 of MainActivity): opens the app on it for an identity,
 * finds and taps what the user sees (the page, its sheets and dialogs, the add menu), waits for
 * background threads with a bounded loop and resets the app statics the timetable rests on.
 */
package app.ui;

import static org.junit.Assert.assertNotNull;
import com.solvizo.autologin.StandIns;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.SsoLoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import java.util.function.Predicate;
import org.junit.Assert;

public final class CoursePage {
    private CoursePage() {
    }

    /** The app statics a timetable run depends on, as a fresh process has them. */    /** The identity the course page starts with (the stage picker's "school_stage"). */
    public static void chooseStage(int stage) {
        RuntimeEnvironment.getApplication().getSharedPreferences("school_stage", 0).edit().putInt("stage", stage).commit();
    }

    /** Starts the app and taps the 课表 tab. */
    public static MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        click(a, "课表");
        idle(400);
        return a;
    }

    public static TimetableView view(MainActivity a) {
        return a.pageCourse;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls a condition while the main looper runs, for at most eight seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 8_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** What is on screen, top-most first: the add menu, the dialogs and sheets, the activity. */
    public static List<View> roots(Activity a) {
        List<View> roots = new ArrayList<>();
        if (a instanceof MainActivity) {
            TimetableView tv = ((MainActivity) a).pageCourse;
            if (tv.popup != null && tv.popup.isShowing()) {
                roots.add(tv.popup.getContentView());
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        roots.add(a.getWindow().getDecorView());
        return roots;
    }

    /** The visible text view showing exactly text (or starting with it, when it ends with "…"). */
    public static TextView find(Activity a, String text) {
        for (View root : roots(a)) {
            TextView hit = find(root, text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    public static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String shown = ((TextView) v).getText().toString();
            if (text.endsWith("…") ? shown.startsWith(text.substring(0, text.length() - 1)) : shown.equals(text)) {
                return (TextView) v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView hit = find(g.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Taps the text (its nearest clickable ancestor), then lets the looper run a moment. */
    public static void click(Activity a, String text) {
        TextView label = find(a, text);
        assertNotNull("not on screen: " + text, label);
        View target = label;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        assertTrue("not tappable: " + text, target.performClick());
        idle(400);
    }

    /** The page's ☰ button (an icon without text): the settings drawer opens. */
    public static void openDrawer(MainActivity a) {
        View menu = withListener(a.pageCourse, l -> l instanceof TimetableClickHandler && ((TimetableClickHandler) l).action == 1);
        assertNotNull("the drawer button", menu);
        menu.performClick();
        idle(400);
    }

    /** The first visible view under root whose click listener matches. */
    public static View withListener(View v, Predicate<View.OnClickListener> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l != null && match.test(l)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = withListener(g.getChildAt(i), match);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Every visible text under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The texts of the open sheet or dialog on top. */
    public static List<String> topTexts(Activity a) {
        return texts(roots(a).get(0));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The SSO screen the page asked for (MainCallback 1), checked to be started for result 1001.
     */
    public static Intent startedSignIn(MainActivity a) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("the sign-in screen was not started", started);
        assertTrue(started.intent.getComponent().getClassName().equals(SsoLoginActivity.class.getName()) && started.requestCode == 1001);
        return started.intent;
    }

    /**
     * The sign-in screen the page started captured cookie (a session the stand-in issued): it keeps
     * it as its own capture does (saveSession with its CourseSessionSaver) and MainActivity gets the
     * result of request 1001.
     */
    public static void signedIn(MainActivity a, Intent started, String cookie) {
        SsoLoginActivity sso = Robolectric.buildActivity(SsoLoginActivity.class, started).setup().get();
        sso.saveSession(cookie, new CourseSessionSaver(sso, sso.stage == 1 ? 0 : 1));
        assertTrue(sso.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
        idle(100);
    }

    /** The stand-in's account of each identity (stubs/vpn-data.txt): stage 0 graduate, 1 undergraduate. */
    public static final String[][] ACCOUNTS = {{"MX120240358", "Yjs#2024"}, {"221302117", "Yzu@2022"}};

    /** Signs in for the chosen identity through the page (＋ → 教务系统导课 → 就用这个身份); the sync starts. */
    public static MainActivity signInAndSync(StandIns s, int stage) {
        chooseStage(stage);
        MainActivity a = open();
        a.pageCourse.addBtn.performClick();
        click(a, "教务系统导课");
        click(a, "就用这个身份");
        Intent started = startedSignIn(a);
        Assert.assertEquals(stage, started.getIntExtra("extra_stage", -1));
        signedIn(a, started, s.vpn.signIn(ACCOUNTS[stage][0], ACCOUNTS[stage][1]));
        return a;
    }

    /** The page with the identity's synced table, the start-date prompt that follows closed. */
    public static MainActivity synced(StandIns s, int stage) {
        MainActivity a = signInAndSync(s, stage);
        TimetableView tv = a.pageCourse;
        waitFor(() -> !tv.syncing && tv.table != null);
        idle(1000);
        tv.dismissSheet();
        idle(400);
        return a;
    }

    /** The page a pager shows now. */
    public static View currentPage(ViewPager2 pager) {
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pager.getCurrentItem());
        assertNotNull("page " + pager.getCurrentItem() + " not built", holder);
        return holder.itemView;
    }

    /** Taps a text inside one view (a page, the day strip). */
    public static void clickIn(View root, String text) {
        TextView label = find(root, text);
        assertNotNull("not shown: " + text, label);
        View target = label;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        assertTrue("not tappable: " + text, target.performClick());
        idle(400);
    }

    /** The text field of a labelled form row (TimetableView.createInputRow). */
    public static EditText field(Activity a, String label) {
        ViewGroup row = (ViewGroup) find(a, label).getParent();
        return (EditText) row.getChildAt(1);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
