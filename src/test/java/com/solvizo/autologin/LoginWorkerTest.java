/*
 * LoginWorker's rules, each run enqueued the way the app enqueues it (CampusHelper.scheduleOnceLogin
 * for an automatic run, forceLoginCheck for a forced one) and run by WorkManager against the
 * gateway stand-in: the auto switch and the retry pause, the states that need no login, and the
 * device-limit retry window.
 */
package com.solvizo.autologin;

import static com.solvizo.autologin.LoginTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.CampusHelper;
import app.ui.LocalStore;
import app.ui.LoginRecord;
import java.util.UUID;
import org.robolectric.shadows.ShadowNotificationManager;
import stubs.AndroidKeyStoreProvider;

/**
 * Every run goes through runWork, which waits for a new, finished run of the unique work.
 * Assertions therefore see the worker's completed effects, not a run still in progress.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWorkerTest {
    /**
     * This is the unique work name the device-limit test reads to see whether a retry is queued.
     */
    private static final String RETRY = "campus-login-device-limit-retry";

    @Before
    public void reset() {
        StandIns.resetAppStatics();
    }

    /**
     * Enqueues the way the app schedules its one-off automatic login, then blocks up to 15 s until
     * that run finishes.
     */
    private static void automatic() throws Exception {
        runWork(CampusHelper.LOGIN_ONCE_WORK, () -> CampusHelper.scheduleOnceLogin(app()));
    }

    private static void forced() throws Exception {
        runWork(CampusHelper.LOGIN_FORCE_WORK, () -> CampusHelper.forceLoginCheck(app(), false));
    }

    /**
     * Counts the stored login records. An unchanged count after a run shows the run was skipped or
     * only repeated a state already recorded.
     */
    private static int records() {
        return new LocalStore(app()).getRecords().size();
    }

    @Test
    public void automaticRunsFollowTheSwitchAndTheRetryPause() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "changed-elsewhere", "学校互联网服务");
            automatic();
            // setAuto has not been called yet, so the automatic run leaves no status behind.
            assertNull(statusMessage());

            setAuto(true, "eco");
            automatic();
            assertTrue(statusMessage().startsWith("登录失败：密码不匹配"));
            assertEquals(2, new LocalStore(app()).getLatestRecord().level);
            assertEquals(1, records());

            // The rejected password pauses automatic runs; a forced one still goes to the gateway.
            automatic();
            assertEquals(1, records());
            forced();
            assertEquals(2, records());

            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            automatic();
            assertEquals("校园网登录成功", statusMessage());
            assertEquals(1, s.portal.onlineDevices("201900001"));
        }
    }

    @Test
    public void statesWithoutALoginAreReportedOnce() throws Exception {
        try (StandIns s = StandIns.start()) {
            shadowOf(app()).grantPermissions("android.permission.POST_NOTIFICATIONS");
            setAuto(true, "eco");
            automatic();
            assertEquals("尚未保存账号，请打开扬小智填写配置", statusMessage());
            // Repeating the no-account run leaves the record count at 1, so a state that has not
            // changed is recorded only once.
            automatic();
            assertEquals(1, records());

            // A key the system dropped: the account can't be read, which alerts.
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            // Dropping every key-store key leaves the saved account unreadable, which sets status
            // level 2 and posts notification 77.
            AndroidKeyStoreProvider.forgetAll();
            automatic();
            assertEquals("凭据无法解密，请重新保存账号密码", statusMessage());
            assertEquals(2, app().getSharedPreferences("status", 0).getInt("level", -1));
            Notification alert = notifications().getNotification(77);
            assertNotNull(alert);
            assertEquals("校园网认证失败", alert.extras.getString(Notification.EXTRA_TITLE));

            removeWifi();
            automatic();
            LoginRecord noWifi = new LocalStore(app()).getLatestRecord();
            assertEquals("未连接校园 Wi-Fi，连上后自动检查", noWifi.detail);
            assertEquals(1, noWifi.level);
            automatic();
            assertEquals(3, records());
        }
    }

    @Test
    public void deviceLimitRetriesForHalfAnHour() throws Exception {
        try (StandIns s = StandIns.start()) {
            setAuto(true, "eco");
            saveAccount("201900003", "Single@2019", "学校互联网服务");
            // The same account is logged in from another device first, so the app's own login
            // meets the device limit.
            otherDeviceOnline(s.portal, "201900003", "Single@2019", "学校互联网服务");
            SharedPreferences settings = app().getSharedPreferences("settings", 0);
            long before = System.currentTimeMillis();
            automatic();
            assertTrue(statusMessage().startsWith("设备数已满"));
            // deviceLimitFirstAt marks the start of the retry window. It must be set during this
            // run, so it is at least the time taken before the run.
            long first = settings.getLong("deviceLimitFirstAt", 0);
            assertTrue(first >= before);
            WorkInfo retry = work(RETRY).get(0);
            assertEquals(WorkInfo.State.ENQUEUED, retry.getState());
            // The queued retry must be scheduled at least 30 s after the run began.
            assertTrue(retry.getNextScheduleTimeMillis() >= before + 30000);

            // The window is kept across runs; past 30 minutes no retry is queued.
            forced();
            // A second device-limit result during the window keeps the original start time.
            assertEquals(first, settings.getLong("deviceLimitFirstAt", 0));
            settings.edit().putLong("deviceLimitFirstAt", System.currentTimeMillis() - 31 * 60000L).commit();
            UUID queued = work(RETRY).get(0).getId();
            forced();
            assertEquals(queued, work(RETRY).get(0).getId());

            // Once every device is disconnected, the login succeeds, the window start resets to 0,
            // and no retry is left pending.
            s.portal.disconnectAll();
            forced();
            assertEquals("校园网登录成功", statusMessage());
            assertEquals(0, settings.getLong("deviceLimitFirstAt", -1));
            assertFalse(pending(RETRY));
        }
    }

    /**
     * This is the Robolectric shadow of the notification service, used to read notification 77.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
