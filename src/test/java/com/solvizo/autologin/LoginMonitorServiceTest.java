/*
 * The fast-mode monitor's rules: it stops itself outside fast mode, its automatic checks respect
 * the retry pause while CHECK_NOW does not, it reports a missing account; and a retry asked for
 * outside the app (RetryActionReceiver, the tile) reaches the running monitor as CHECK_NOW.
 */
package com.solvizo.autologin;

import static com.solvizo.autologin.LoginTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.ui.CampusHelper;
import app.ui.LocalStore;

@RunWith(RobolectricTestRunner.class)
public class LoginMonitorServiceTest {
    /**
     * This is the action the monitor treats as an immediate check. The second test asserts that
     * retries asked for from outside the app arrive with exactly this string.
     */
    private static final String CHECK_NOW = "com.solvizo.autologin.CHECK_NOW";

    @Before
    public void reset() {
        StandIns.resetAppStatics();
    }

    @Test
    public void monitorChecksOnlyInFastModeAndRespectsThePause() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "changed-elsewhere", "学校互联网服务");
            setAuto(true, "eco");
            // With auto login on but in eco mode, one start command is enough for the service to
            // stop itself.
            ServiceController<LoginMonitorService> eco = Robolectric.buildService(LoginMonitorService.class).create().startCommand(0, 1);
            assertTrue(shadowOf(eco.get()).isStoppedBySelf());
            eco.destroy();

            setAuto(true, "fast");
            // A retry failure is recorded for the saved account before the service is created, so
            // the monitor's own automatic check falls inside the retry pause.
            CampusHelper.recordRetryFailure(app(), savedAccount());
            ServiceController<LoginMonitorService> c = Robolectric.buildService(LoginMonitorService.class).create();
            try {
                Thread.sleep(500);
                // Zero records after the half-second sleep shows that the automatic check held off
                // while paused.
                assertEquals(0, new LocalStore(app()).getRecords().size());
                c.withIntent(new Intent(app(), LoginMonitorService.class).setAction(CHECK_NOW)).startCommand(0, 2);
                // The check has ended once a status exists and getCheckPending is false again.
                // Without the second condition, the status from an earlier state could pass the
                // wait too early.
                waitFor("CHECK_NOW despite the pause", 15000, () -> statusMessage() != null && !c.get().getCheckPending().get());
                assertTrue(statusMessage().startsWith("登录失败：密码不匹配"));

                // Clearing the account preferences removes the saved account, so the next
                // CHECK_NOW must report it missing.
                app().getSharedPreferences("campus_account", 0).edit().clear().commit();
                c.withIntent(new Intent(app(), LoginMonitorService.class).setAction(CHECK_NOW)).startCommand(0, 3);
                waitFor("the missing account", 15000, () -> "请先保存账号和密码".equals(statusMessage()));
            } finally {
                // Destroying the service in finally keeps the monitor from outliving a failed
                // assertion.
                c.destroy();
            }
        }
    }

    @Test
    public void retryFromOutsideReachesTheRunningMonitor() throws Exception {
        try (StandIns s = StandIns.start()) {
            setAuto(true, "fast");
            // onReceive runs synchronously here, so its effects can be checked right after, with
            // no waiting.
            new RetryActionReceiver().onReceive(app(), new Intent("com.solvizo.autologin.RETRY_LOGIN"));
            // No alert was showing, so no progress notice either.
            assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(77));
            Intent started = shadowOf(app()).getNextStartedService();
            assertEquals(LoginMonitorService.class.getName(), started.getComponent().getClassName());
            assertEquals(CHECK_NOW, started.getAction());

            Robolectric.buildService(CampusTileService.class).create().get().onClick();
            assertEquals(CHECK_NOW, shadowOf(app()).getNextStartedService().getAction());
            // An empty forced-work list shows that the tile reached the monitor instead of
            // enqueuing a forced WorkManager run.
            assertTrue(work(CampusHelper.LOGIN_FORCE_WORK).isEmpty());
        }
    }
}
