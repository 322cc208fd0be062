/*
 * Notifier kind 4's drop alert (id 77 on campus_alerts): counted failures in a row, the device-limit
 * title, cleared by a success, silent while alerts are off; a login of the app's own screen
 * (notifyOutcome) records but does not alert.
 */
package app.notify;

import static com.solvizo.autologin.LoginTestKit.*;
import com.solvizo.autologin.StandIns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import app.ui.LocalStore;
import app.ui.LoginOutcome;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    private static final LoginOutcome WRONG = new LoginOutcome("登录失败：密码不匹配，请输入正确的密码！", false, 158);
    private static final LoginOutcome FULL = new LoginOutcome("设备数已满：同一账号在线设备已达学校上限，稍后自动重试", false, 246);
    private static final LoginOutcome OK = new LoginOutcome("校园网登录成功", false, 250);

    @Before
    public void reset() {
        StandIns.resetAppStatics();
    }

    @Test
    public void dropAlertCountsFailuresAndClearsOnSuccess() {
        Context app = app();
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        SharedPreferences alerts = app.getSharedPreferences("alerts", 0);
        Notifier notifier = new Notifier(app, 4);

        // Without the permission the failure is counted but nothing can be posted.
        notifier.showResult(WRONG);
        assertNull(shown.getNotification(77));
        assertEquals(1, alerts.getInt("fails", 0));

        shadowOf(app()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        notifier.showResult(FULL);
        Notification alert = shown.getNotification(77);
        assertEquals("校园网设备数已满", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(FULL.message + "（已连续 2 次）", alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("状态更新", new LocalStore(app).getLatestRecord().title);

        // The connect page's own login records the outcome without alerting.
        notifier.notifyOutcome(WRONG);
        assertEquals(2, alerts.getInt("fails", 0));
        assertEquals("认证失败", new LocalStore(app).getLatestRecord().title);

        notifier.showOutcome(OK);
        assertNull(shown.getNotification(77));
        assertEquals(0, alerts.getInt("fails", -1));
        assertFalse(alerts.getBoolean("active", true));
        assertEquals(0, app.getSharedPreferences("status", 0).getInt("level", -1));

        alerts.edit().putBoolean("enabled", false).commit();
        notifier.showResult(WRONG);
        notifier.showMessage("凭据无法解密，请重新保存账号密码");
        assertNull(shown.getNotification(77));
        assertEquals(0, alerts.getInt("fails", -1));
        assertEquals(2, app.getSharedPreferences("status", 0).getInt("level", -1));
    }
}
