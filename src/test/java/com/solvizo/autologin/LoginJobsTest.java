/*
 * The campus-network login jobs, one test each, run from where the user starts them (the screen's
 * buttons, rows and sheets, the background workers and services, the tile, the alert, the
 * widgets) against the gateway stand-in of stubs/.
 */
package com.solvizo.autologin;

import static com.solvizo.autologin.LoginTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.WorkManager;

import java.security.KeyStore;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.network.ConstraintNetworkCallback;
import app.ui.CampusHelper;
import app.ui.LocalStore;
import app.ui.LoginRecord;
import com.solvizo.autologin.official.R;

import app.ui.Credentials;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Before
    public void reset() {
        // App-wide statics are reset before each test, so accounts, switches or cached state from
        // one test cannot leak into the next.
        StandIns.resetAppStatics();
    }

    @After
    public void settle() {
        settleWork();
    }

    /** Job 1: 保存配置 verifies the typed account at the gateway and keeps it encrypted. */
    @Test
    public void saveAndVerifyAccount() throws Exception {
        // try-with-resources closes the StandIns at the end of the test, even when an assertion
        // fails. s.portal counts and drops the gateway's online sessions per account.
        try (StandIns s = StandIns.start()) {
            MainActivity a = launch();
            // With an empty form, saving stops with an error on the account field.
            click(screen(a), "保存配置");
            assertEquals("请输入学号", a.accountInput.getError());

            a.accountInput.setText("201900001");
            a.passwordInput.setText("wrong-password");
            click(screen(a), "保存配置");
            // waitLogin returns once the activity's login attempt has finished, so the toast and
            // the rows below are final.
            waitLogin(a);
            assertTrue(findText(screen(a), "学号或密码不正确：") != null);
            assertEquals("学号或密码不正确，请重新输入", toast(a));
            // A refused account is neither saved nor left online at the gateway.
            assertNull(savedAccount());
            assertEquals(0, s.portal.onlineDevices("201900001"));

            // Only China Mobile is open for this account: the school service is refused, the
            // other carrier is tried and kept.
            a.accountInput.setText("201900002");
            a.passwordInput.setText("Mobile#2019");
            click(screen(a), "保存配置");
            waitLogin(a);
            assertEquals("验证通过，已改用「中国移动」并保存", toast(a));
            Credentials saved = savedAccount();
            assertEquals("201900002", saved.userId);
            assertEquals("Mobile#2019", saved.password);
            assertEquals("中国移动", saved.service);
            assertTrue(saved.verifiedAt > 0);
            // The whole campus_account preferences file is dumped as a string; neither the
            // password nor the user id may appear in it in plain text.
            String stored = app().getSharedPreferences("campus_account", 0).getAll().toString();
            assertFalse(stored.contains("Mobile#2019") || stored.contains("201900002"));
            // Verifying the account also logs this device in, leaving exactly one session.
            assertEquals(1, s.portal.onlineDevices("201900002"));
            assertEquals("", a.passwordInput.getText().toString());
            // The form closes, and the first saved account switches the background login on.
            assertNull(findText(screen(a), "保存配置"));
            assertNotNull(findText(screen(a), "校园网已认证"));
            assertTrue(a.isAutoEnabled());
            assertTrue(pending(CampusHelper.LOGIN_WORK_TAG));
        }
    }

    /** Job 2: 检查网络 logs in with the saved account. */
    @Test
    public void logInNow() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            MainActivity a = launch();
            click(screen(a), "检查网络");
            waitLogin(a);
            assertEquals("校园网登录成功", statusMessage());
            assertNotNull(findText(screen(a), "校园网已认证"));
            assertEquals(1, s.portal.onlineDevices("201900001"));

            // A second check while already online starts no new login, and the status reports the
            // network as already authenticated.
            click(screen(a), "检查网络");
            waitLogin(a);
            assertEquals("网络已认证", statusMessage());

            // A second request while a login runs (the button is disabled then; Wi-Fi coming up
            // or a sheet's 重新认证 asks the same) is merged and runs after it.
            s.portal.disconnectAll();
            // onCheckClick is called directly because the button is disabled during a login; the
            // second call arrives while the first still runs and is merged.
            a.onCheckClick();
            a.onCheckClick();
            assertEquals("正在认证中，这次请求已合并", toast(a));
            waitLogin(a);
            assertEquals("校园网登录成功", statusMessage());
            // idleFor lets the merged request start after the first login. Since the first one
            // already logged in, the merged one only finds the network authenticated.
            idleFor(500);
            waitLogin(a);
            assertEquals("网络已认证", statusMessage());

            // One device allowed, and another device holds it.
            s.portal.disconnectAll();
            saveAccount("201900003", "Single@2019", "学校互联网服务");
            // The other device takes the account's only slot before this device tries to log in.
            otherDeviceOnline(s.portal, "201900003", "Single@2019", "学校互联网服务");
            click(screen(a), "检查网络");
            waitLogin(a);
            // Only the start of the message is fixed; the rest of it may vary.
            assertTrue(statusMessage().startsWith("设备数已满"));
            assertNotNull(findText(screen(a), "设备数已满"));
        }
    }

    /** Job 3: the background-recovery sheet's switch and its eco/fast cards. */
    @Test
    public void autoLoginSwitchAndMode() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = launch();
            click(screen(a), "后台自动恢复");
            // dialogWith finds the shown dialog containing the text, and firstSwitch takes the
            // first Switch in its view tree.
            Switch toggle = firstSwitch(dialogWith("省电模式").getWindow().getDecorView());
            toggle.setChecked(true);
            idle();
            // With no saved account, the switch is turned back off once the main looper has run.
            assertFalse(toggle.isChecked());
            assertEquals("请先填写并保存账号和密码", toast(a));
            assertFalse(a.isAutoEnabled());

            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            toggle.setChecked(true);
            idle();
            assertTrue(a.isAutoEnabled());
            assertEquals("自动登录已开启", toast(a));
            assertTrue(pending(CampusHelper.LOGIN_WORK_TAG));

            // Choosing the fast card stores "fast" under auto_mode and starts the monitor service
            // straight away.
            click(dialogWith("省电模式").getWindow().getDecorView(), "○ 快速恢复");
            assertEquals("fast", a.getPrefs().getString("auto_mode", null));
            assertEquals(LoginMonitorService.class.getName(), startedService().getComponent().getClassName());
            assertEquals("已切到快速模式 · 通知栏会常驻一条", toast(a));

            click(screen(a), "后台自动恢复");
            // Turning the switch off in fast mode both stops the monitor service and cancels the
            // periodic login work.
            firstSwitch(dialogWith("省电模式").getWindow().getDecorView()).setChecked(false);
            idle();
            assertFalse(a.isAutoEnabled());
            assertEquals(LoginMonitorService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
            assertFalse(pending(CampusHelper.LOGIN_WORK_TAG));
        }
    }

    /** Job 4: in eco mode the periodic LoginWorker logs in in the background. */
    @Test
    public void backgroundLoginEco() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            // The switch is stored off first, so turning it on through CampusHelper is what
            // schedules the background worker.
            setAuto(false, "eco");
            CampusHelper.setAutoLoginEnabled(app(), true);
            // The status message is written just before the login record, so both are waited for.
            waitFor("the background login", 15000, () -> s.portal.onlineDevices("201900001") == 1
                    && "校园网登录成功".equals(statusMessage()) && new LocalStore(app()).getLatestRecord() != null);
            LoginRecord record = new LocalStore(app()).getLatestRecord();
            assertEquals("认证成功", record.title);
            assertEquals(0, record.level);
            // One successful background login has been counted in keepalive_stats.
            assertEquals(1, app().getSharedPreferences("keepalive_stats", 0).getInt("count", 0));
        }
    }

    /** Job 5: in fast mode LoginMonitorService checks at start, on CHECK_NOW and when Wi-Fi comes up (8 s apart). */
    @Test
    public void backgroundLoginFast() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            setAuto(true, "fast");
            // create() runs only onCreate, which is where the service's first check starts.
            ServiceController<LoginMonitorService> c = Robolectric.buildService(LoginMonitorService.class).create();
            try {
                // getCheckPending turns false once a check has finished, so each wait needs both
                // the result and an idle monitor.
                waitFor("the monitor's first check", 15000, () -> "校园网登录成功".equals(statusMessage())
                        && !c.get().getCheckPending().get());
                Notification ongoing = shadowOf(notifications()).getNotification(42);
                assertEquals("扬小智已在后台守护校园网", ongoing.extras.getString(Notification.EXTRA_TITLE));

                s.portal.disconnectAll();
                // CHECK_NOW is delivered through onStartCommand with flags 0 and start id 2.
                c.withIntent(new Intent(app(), LoginMonitorService.class).setAction("com.solvizo.autologin.CHECK_NOW")).startCommand(0, 2);
                waitFor("CHECK_NOW", 15000, () -> s.portal.onlineDevices("201900001") == 1
                        && !c.get().getCheckPending().get());

                ConstraintNetworkCallback callback = c.get().getNetworkCallback();
                s.portal.disconnectAll();
                callback.onAvailable(wifi());
                waitFor("the check on Wi-Fi", 15000, () -> s.portal.onlineDevices("201900001") == 1
                        && !c.get().getCheckPending().get());
                s.portal.disconnectAll();
                callback.onAvailable(wifi());
                // A Wi-Fi event right after a check is deferred as a retry rather than checked at
                // once. The short sleep shows that no login happens in the meantime.
                assertTrue(c.get().getRetryScheduled().get());
                Thread.sleep(300);
                assertEquals(0, s.portal.onlineDevices("201900001"));
                // The shadow clock is moved past the 8 s gap, so the next Wi-Fi event runs a real
                // check.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
                callback.onAvailable(wifi());
                waitFor("the check 8 s later", 15000, () -> s.portal.onlineDevices("201900001") == 1);
            } finally {
                // The service is destroyed in finally, so it is torn down even when an assertion
                // fails.
                c.destroy();
            }
        }
    }

    /** Job 6: Wi-Fi comes up while the screen is open (ConstraintNetworkCallback 3). */
    @Test
    public void wifiComesUpWhileOpen() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            MainActivity a = launch();
            ConstraintNetworkCallback callback = a.networkCallback;
            // Launching the activity registered its network callback with ConnectivityManager.
            assertTrue(shadowOf(connectivity()).getNetworkCallbacks().contains(callback));

            callback.onAvailable(wifi());
            // With the switch off, the open screen logs in itself as soon as Wi-Fi comes up.
            assertTrue(a.checking);
            waitLogin(a);
            assertEquals("校园网登录成功", statusMessage());

            setAuto(true, "eco");
            callback.onAvailable(wifi());
            // With eco mode on, the screen leaves the login to a one-time background job instead
            // of checking itself.
            assertFalse(a.checking);
            assertFalse(work(CampusHelper.LOGIN_ONCE_WORK).isEmpty());

            setAuto(true, "fast");
            callback.onAvailable(wifi());
            Intent started = startedService();
            assertEquals(LoginMonitorService.class.getName(), started.getComponent().getClassName());
            // In fast mode, the monitor service is started with no action, a plain start rather
            // than CHECK_NOW.
            assertNull(started.getAction());
        }
    }

    /** Job 7: the quick-settings tile shows the state and forces a check on a tap. */
    @Test
    public void quickSettingsTile() throws Exception {
        try (StandIns s = StandIns.start()) {
            // Tile states are the Android Tile constants: 0 is unavailable, 1 is inactive and 2 is
            // active.
            CampusTileService tile = Robolectric.buildService(CampusTileService.class).create().get();
            tile.onStartListening();
            assertEquals(0, tile.getQsTile().getState());
            assertEquals("请先在扬小智保存账号", tile.getQsTile().getSubtitle());

            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            tile.onStartListening();
            assertEquals(1, tile.getQsTile().getState());
            assertEquals("连上校园网后点一下认证", tile.getQsTile().getSubtitle());

            tile.onClick();
            // A tap shows the tile as active at once, while the check is still running.
            assertEquals(2, tile.getQsTile().getState());
            assertEquals("正在检查认证…", tile.getQsTile().getSubtitle());
            waitFor("the forced login", 15000, () -> "校园网登录成功".equals(statusMessage()));
            tile.onStartListening();
            assertEquals(2, tile.getQsTile().getState());
            assertEquals("校园网已认证", tile.getQsTile().getSubtitle());

            s.portal.disconnectAll();
            // A wrong password is saved after the disconnect, so the tile's next forced check
            // fails and the tile shows the gateway's message.
            saveAccount("201900001", "not-the-password", "学校互联网服务");
            tile.onClick();
            waitFor("the failed login", 15000, () -> statusMessage().startsWith("登录失败"));
            tile.onStartListening();
            assertEquals(1, tile.getQsTile().getState());
            assertEquals("登录失败：密码不匹配，请输入正确的密码！", tile.getQsTile().getSubtitle());
        }
    }

    /** Job 8: a failed background login posts alert 77; 立即重试 logs in again; the switch turns alerts off. */
    @Test
    public void dropAlertAndRetry() throws Exception {
        try (StandIns s = StandIns.start()) {
            // The notification permission is granted so that the alert can be posted at all.
            shadowOf(app()).grantPermissions("android.permission.POST_NOTIFICATIONS");
            saveAccount("201900001", "changed-elsewhere", "学校互联网服务");
            setAuto(true, "eco");
            // The one-time background login uses the password saved above, which the gateway
            // refuses, and that refusal raises the alert.
            CampusHelper.scheduleOnceLogin(app());
            waitFor("the alert", 15000, () -> shadowOf(notifications()).getNotification(77) != null);
            Notification alert = shadowOf(notifications()).getNotification(77);
            assertEquals("校园网认证失败", alert.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("campus_alerts", alert.getChannelId());
            assertEquals("立即重试", alert.actions[0].title.toString());

            // The right password is saved before the retry action's PendingIntent is fired.
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            alert.actions[0].actionIntent.send();
            idle();
            // The retry replaces the alert under the same id with a progress notice, which is
            // removed once the login succeeds.
            Notification notice = shadowOf(notifications()).getNotification(77);
            assertEquals("正在重新认证…", notice.extras.getString(Notification.EXTRA_TITLE));
            waitFor("the retried login", 15000, () -> "校园网登录成功".equals(statusMessage())
                    && shadowOf(notifications()).getNotification(77) == null);

            MainActivity a = launch();
            click(screen(a), "我的");
            // The alerts switch is looked up inside the row that holds its label.
            Switch alerts = firstSwitch((View) findText(screen(a), "掉线提醒").getParent());
            alerts.setChecked(false);
            idle();
            assertEquals("已关闭掉线提醒", toast(a));
            s.portal.disconnectAll();
            saveAccount("201900001", "changed-again", "学校互联网服务");
            CampusHelper.forceLoginCheck(app(), false);
            waitFor("the failed login", 15000, () -> statusMessage().startsWith("登录失败"));
            // With alerts off, the failed login posts no notification under the alert id.
            assertNull(shadowOf(notifications()).getNotification(77));
        }
    }

    /** Job 9: the status widgets draw the state; a tap logs in through WidgetConnectActivity. */
    @Test
    public void statusWidgets() throws Exception {
        try (StandIns s = StandIns.start()) {
            AppWidgetManager manager = AppWidgetManager.getInstance(app());
            ShadowAppWidgetManager widgets = shadowOf(manager);
            int line = widgets.createWidget(StatusWidgetProviderLine.class, R.layout.widget_status_glass_line);
            int small = widgets.createWidget(StatusWidgetProviderSmall.class, R.layout.widget_status_glass);
            assertEquals("尚未配置", widgetTitle(widgets, small));
            assertEquals("尚未配置", widgetTitle(widgets, line));

            // The widget tap starts WidgetConnectActivity. The same intent is reused below to
            // build the activity for each state: no account, an account, and no Wi-Fi.
            widgets.getViewFor(small).findViewById(R.id.widget_root).performClick();
            Intent tap = shadowOf(app()).getNextStartedActivity();
            assertEquals(WidgetConnectActivity.class.getName(), tap.getComponent().getClassName());
            WidgetConnectActivity noAccount = Robolectric.buildActivity(WidgetConnectActivity.class, tap).create().get();
            // Without an account, the activity finishes at once and explains this in a toast.
            assertTrue(noAccount.isFinishing());
            assertEquals("尚未保存账号：打开扬小智填写账号密码后，小组件即可自动认证", ShadowToast.getTextOfLatestToast());

            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            WidgetConnectActivity connect = Robolectric.buildActivity(WidgetConnectActivity.class, tap).create().get();
            // The title switches to the in-progress text while the activity is being created,
            // before the login ends.
            assertEquals("正在认证", widgetTitle(widgets, small));
            waitFor("the widget's login", 15000, connect::isFinishing);
            assertEquals("校园网登录成功", ShadowToast.getTextOfLatestToast());
            assertEquals("校园网已认证", widgetTitle(widgets, small));
            assertEquals("校园网已认证", widgetTitle(widgets, line));

            // The refresh job that onEnabled registers redraws the widgets.
            WorkManager.getInstance(app()).cancelUniqueWork("widget-presentation-refresh").getResult().get();
            // With Wi-Fi removed, the refresh must draw the not-connected title on both widgets.
            removeWifi();
            app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                    .setClass(app(), StatusWidgetProviderSmall.class));
            waitFor("WidgetRefreshWorker", 15000, () -> "未连接校园网".equals(widgetTitle(widgets, small)));
            assertEquals("未连接校园网", widgetTitle(widgets, line));

            WidgetConnectActivity noWifi = Robolectric.buildActivity(WidgetConnectActivity.class, tap).create().get();
            assertTrue(noWifi.isFinishing());
            // With no Wi-Fi, the activity finishes and opens the system internet connectivity
            // panel instead of logging in.
            assertEquals("android.settings.panel.action.INTERNET_CONNECTIVITY", shadowOf(app()).getNextStartedActivity().getAction());
        }
    }

    /** Job 10: 清除本机账号 forgets the account and its key; 忘记已保存的密码 drops the saved password. */
    @Test
    public void clearAccountAndForgetPassword() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            setAuto(true, "eco");
            MainActivity a = launch();
            click(screen(a), "我的");
            click(screen(a), "清除本机账号");
            // The account is cleared only after the confirm dialog's button is pressed.
            click(dialogWith("清除本机账号？").getWindow().getDecorView(), "清除账号");
            assertNull(savedAccount());
            KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded with a null parameter before its aliases can be
            // queried.
            keys.load(null);
            assertFalse(keys.containsAlias("yzu-campus-account-v1"));
            // Clearing the account also switches the background login off.
            assertFalse(a.isAutoEnabled());
            assertEquals("本机账号已清除，可以重新填写", toast(a));
            assertNotNull(findText(screen(a), "尚未配置"));

            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            MainActivity b = launch();
            click(screen(b), "修改账号密码");
            click(screen(b), "忘记已保存的密码");
            // Forgetting the password drops the saved account, but keeps the user id in the field
            // and under last_user_id.
            assertNull(savedAccount());
            assertEquals("201900001", b.accountInput.getText().toString());
            assertEquals("201900001", b.getPrefs().getString("last_user_id", null));
            assertNotNull(findText(screen(b), "尚未配置"));
        }
    }

    /** Job 11: 诊断信息 and 设置检查 read the real state. */
    @Test
    public void diagnosticsAndSettingsCheck() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            MainActivity a = launch();
            click(screen(a), "检查网络");
            waitLogin(a);
            click(screen(a), "我的");
            // The pill is filled in asynchronously, so the test waits for its suffix and only then
            // checks the count.
            waitFor("the settings check", 10000, () -> a.settingsCheckPill.getText().toString().endsWith("项待处理"));
            assertEquals("2 项待处理", a.settingsCheckPill.getText().toString());

            click(screen(a), "诊断信息");
            View sheet = dialogWith("最近认证记录").getWindow().getDecorView();
            assertNotNull(findText(sheet, "已保存：学号 201900001 · 学校互联网服务 · 验证于 "));
            assertNotNull(findText(sheet, "已连接"));
            assertNotNull(findText(sheet, "认证成功：校园网登录成功"));
            // The gateway reachability row is filled in after the sheet opens, so it is waited for
            // separately.
            waitFor("the gateway row", 10000, () -> findText(sheet, "可连通") != null);

            click(sheet, "设置检查");
            waitFor("the check sheet", 10000, () -> {
                try {
                    // dialogWith throws AssertionError while no such dialog is shown, so it is
                    // turned into false here to let waitFor keep polling.
                    return dialogWith("设置需要处理") != null;
                } catch (AssertionError e) {
                    return false;
                }
            });
            View check = dialogWith("设置需要处理").getWindow().getDecorView();
            assertNotNull(findText(check, "本机加密账号可正常读取"));
            assertNotNull(findText(check, "自动登录开关已关闭"));
            assertNotNull(findText(check, "最近一次认证记录"));
        }
    }

    /** Job 12: the device-limit help (打开自助服务页 / 重新认证), the tutorial, the widget guide and style. */
    @Test
    public void helpSheetsAndWidgetStyle() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            MainActivity a = launch();
            click(screen(a), "我的");
            click(screen(a), "设备数已满怎么办");
            Dialog help = dialogWith("设备管理");
            click(help.getWindow().getDecorView(), "打开自助服务页");
            Intent browser = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://10.245.1.113:8080/selfservice/", browser.getDataString());
            // The sheet stays for the way back from the browser.
            assertTrue(help.isShowing());
            // Re-authenticating closes the help sheet and starts a login from the screen.
            click(help.getWindow().getDecorView(), "重新认证");
            assertFalse(help.isShowing());
            assertTrue(a.checking);
            waitLogin(a);
            assertEquals("校园网登录成功", statusMessage());

            click(screen(a), "使用教程");
            View tutorial = dialogWith("按顺序做一遍，以后基本不用再管").getWindow().getDecorView();
            TextView firstTips = findText(tutorial, "1. 打开「设置」页");
            assertNotNull(firstTips);
            // The tutorial's later sections stay collapsed until their header is clicked.
            assertNull(findText(tutorial, "正常情况下会自动恢复"));
            click(tutorial, "掉线 / 上不了网怎么办");
            assertNotNull(findText(tutorial, "正常情况下会自动恢复"));

            click(screen(a), "桌面小组件");
            click(dialogWith("添加桌面小组件").getWindow().getDecorView(), "切换样式");
            click(dialogWith("小组件样式").getWindow().getDecorView(), "晨雾玻璃（浅色）");
            // The chosen style is stored as "light" under widget_style in the widget preferences.
            assertEquals("light", app().getSharedPreferences("widget", 0).getString("widget_style", null));
            assertEquals("小组件样式已切换：晨雾玻璃（浅色）", toast(a));
        }
    }

    /**
     * A depth-first, pre-order search of the view tree; it returns null if no Switch exists, and
     * callers use the result without a null check.
     */
    private static Switch firstSwitch(View root) {
        if (root instanceof Switch) return (Switch) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Switch found = firstSwitch(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Each call takes the next entry from the shadow application's queue of started services, so
     * repeated calls return different intents.
     */
    private static Intent startedService() {
        return shadowOf(app()).getNextStartedService();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Reads the title label from the view Robolectric keeps for the given widget id.
     */
    private static String widgetTitle(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString();
    }
}
