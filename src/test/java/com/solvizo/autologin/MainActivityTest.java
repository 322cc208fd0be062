/*
 * Tests of the start: the home page and tabs, the consent dialog, the pages, the first-run
 * permission prompt and today's todos on the home page.
 */
package com.solvizo.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ui.TodoRig;
import app.ui.LinkSpan;
import app.ui.TodoStore;
import app.ui.UserTodo;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Each test resets the statics and opens StandIns. Most tests also store consent before launching,
 * so they get past the consent dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIns.resetAppStatics();
    }

    /**
     * Advances the paused main looper's clock, running every post due within millis.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A null intent is allowed and gives a plain launch. The 300 ms let the short delayed posts
     * made at startup run before assertions.
     */
    private MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(300);
        return activity;
    }

    private void accept() {
        app.getSharedPreferences("yzu_privacy", 0).edit().putBoolean("accepted_v2", true).commit();
    }

    /**
     * Depth-first search for a TextView whose whole text equals text. Unlike
     * LoginTestKit.findText, it also searches views that are not visible.
     */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The showing dialog with that text; others (announcement, update) may open over it. */
    private static Dialog dialogWith(String text) {
        // Dialogs are scanned oldest first, so the earliest matching dialog that is still showing
        // wins over ones opened later.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) return dialog;
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /**
     * Climbs the parents to the first view with a click listener. If none has one, the root is
     * returned, and clicking it may do nothing.
     */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    @Test
    public void startShowsTheConnectPageTheTabsAndTheConsentDialog() throws Exception {
        try (StandIns ignored = StandIns.start()) {
            MainActivity activity = launch(null);
            View screen = activity.getWindow().getDecorView();
            for (String tab : new String[]{"首页", "课表", "记录", "我的"}) assertNotNull(tab, findText(screen, tab));
            assertNotNull(findText(screen, "保存配置"));
            // Page 0 is the home page, which holds the save-configuration button asserted just
            // above.
            assertEquals(0, activity.currentPage);
            Dialog consent = dialogWith("同意并继续");
            assertNotNull(findText(consent.getWindow().getDecorView(), "个人信息保护指引"));
        }
    }

    @Test
    public void consentAgreeStoresTheFlagAndStartsWorkRefuseFinishesLinksOpen() throws Exception {
        try (StandIns ignored = StandIns.start()) {
            MainActivity activity = launch(null);
            Dialog consent = dialogWith("同意并继续");
            View dialogView = consent.getWindow().getDecorView();
            // The consent body is the only text carrying LinkSpans. It must hold two links, and
            // the first one opens a VIEW intent.
            TextView body = (TextView) findBody(dialogView);
            LinkSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), LinkSpan.class);
            assertEquals(2, links.length);
            links[0].onClick(body);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://campus-app.example/terms", view.getDataString());

            clickable(findText(dialogView, "同意并继续")).performClick();
            // The 1.5 s cover the 1.2 s delay before the first-run permission prompt, which uses
            // request code 1002.
            idle(1500);
            assertTrue(app.getSharedPreferences("yzu_privacy", 0).getBoolean("accepted_v2", false));
            assertFalse(consent.isShowing());
            // startBackgroundWork: the first-run notification prompt comes 1.2 s later.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertNotNull(request);
            assertEquals(1002, request.requestCode);

            // Clearing the consent flag makes the next launch show the dialog again.
            app.getSharedPreferences("yzu_privacy", 0).edit().clear().commit();
            MainActivity second = launch(null);
            clickable(findText(dialogWith("不同意并退出").getWindow().getDecorView(), "不同意并退出")).performClick();
            // Refusing finishes the activity and leaves the consent flag false.
            assertTrue(second.isFinishing());
            assertFalse(app.getSharedPreferences("yzu_privacy", 0).getBoolean("accepted_v2", false));
        }
    }

    /**
     * Finds the first TextView whose Spanned text holds a LinkSpan within its first 1000
     * characters.
     */
    private static View findBody(View root) {
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned
                && ((Spanned) ((TextView) root).getText()).getSpans(0, 1000, LinkSpan.class).length > 0) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findBody(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tabsShowTheirPagesTheCourseSwitchHidesTheTimetableTabOpenTodoLandsOnRecords() throws Exception {
        accept();
        try (StandIns ignored = StandIns.start()) {
            MainActivity activity = launch(null);
            String[] tabs = {"记录", "课表", "我的", "首页"};
            int[] pages = {1, 3, 2, 0};
            View[] views = {activity.pageTodo, activity.pageCourse, activity.pageSettings, activity.pageConnect};
            for (int i = 0; i < tabs.length; i++) {
                clickable(findText(activity.tabBar, tabs[i])).performClick();
                idle(200);
                assertEquals(tabs[i], pages[i], activity.currentPage);
                assertEquals(View.VISIBLE, views[i].getVisibility());
            }
            assertEquals(View.GONE, activity.pageCourse.getVisibility());

            Switch courseSwitch = switchInRow(findText(activity.pageSettings, "课表"));
            // setChecked calls the switch's listener right away, so the toast text and the tab
            // cell's visibility can be asserted without idling.
            courseSwitch.setChecked(false);
            assertEquals("课表已关闭，数据已保留", activity.toastView.getText().toString());
            assertEquals(View.GONE, activity.tabBar.getCourseCell().getVisibility());
            courseSwitch.setChecked(true);
            assertEquals("课表已打开", activity.toastView.getText().toString());
            assertEquals(View.VISIBLE, activity.tabBar.getCourseCell().getVisibility());

            // The open_todo extra lands on page 1 both at launch and when it reaches a running
            // activity through onNewIntent.
            MainActivity fromWidget = launch(new Intent(app, MainActivity.class).putExtra("open_todo", true));
            assertEquals(1, fromWidget.currentPage);
            activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("open_todo", true));
            assertEquals(1, activity.currentPage);
        }
    }

    @Test
    public void todaysTodoOnTheHomePageIsTickedDone() throws Exception {
        accept();
        long now = System.currentTimeMillis();
        long endOfDay = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        UserTodo todo = new TodoStore(app, 0).addUserTodo("交实验报告", now + (endOfDay - now) / 2, null, "", 0);
        try (StandIns ignored = StandIns.start()) {
            MainActivity activity = launch(null);
            assertNotNull(findText(activity.pageConnect, "今日待办"));
            TextView title = findRow(activity.pageConnect, "交实验报告");
            ((ViewGroup) title.getParent()).getChildAt(0).performClick();
            idle(1000);
            assertNull(findRow(activity.pageConnect, "交实验报告"));
            for (UserTodo saved : new TodoStore(app, 0).getUserTodos()) {
                assertEquals(saved.id.equals(todo.id), saved.isDone());
            }
        }
    }

    /**
     * The row's text is matched with endsWith, since it only has to end with the title.
     */
    private static TextView findRow(View root, String title) {
        if (root instanceof TextView && ((TextView) root).getText().toString().endsWith(title)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findRow(((ViewGroup) root).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks for the switch among the label's siblings in the same row, and fails if there is none.
     */
    private static Switch switchInRow(TextView label) {
        ViewGroup row = (ViewGroup) label.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Switch) return (Switch) row.getChildAt(i);
        }
        throw new AssertionError("no switch beside " + label.getText());
    }

    @Test
    public void firstRunAsksForTheNotificationPermissionOnce() throws Exception {
        accept();
        try (StandIns ignored = StandIns.start()) {
            MainActivity activity = launch(null);
            idle(1500);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertNotNull(request);
            assertEquals(1002, request.requestCode);
            assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
            // The stored flag stops a second request. A fresh activity has recorded no request, so
            // getLastRequestedPermission returns null.
            assertTrue(activity.getPrefs().getBoolean("first_run_permissions_asked_v1", false));

            MainActivity again = launch(null);
            idle(1500);
            assertNull(shadowOf(again).getLastRequestedPermission());
        }
    }
}
