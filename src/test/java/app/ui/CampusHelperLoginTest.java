/*
 * The login members of CampusHelper that the jobs rest on: the retry pause after rejected
 * credentials, the states the status widgets draw, and the one automatic verification per
 * process.
 */
package app.ui;

import static com.solvizo.autologin.LoginTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.solvizo.autologin.StandIns;
import com.solvizo.autologin.StatusWidgetProviderSmall;
import com.solvizo.autologin.official.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CampusHelperLoginTest {
    /**
     * Each test starts from reset app statics, because CampusHelper keeps state such as
     * autoVerifyDone in static fields that would otherwise carry over from one test to the next.
     */
    @Before
    public void reset() {
        StandIns.resetAppStatics();
    }

    @Test
    public void retryPauseGrowsWithRejectionsOfTheSameCredentials() {
        // Both accounts share user id and service and differ only in password, so the pause is
        // shown to belong to the whole credentials rather than to the user id.
        Credentials wrong = new Credentials("201900001", "bad", "学校互联网服务", 0L);
        Credentials other = new Credentials("201900001", "other", "学校互联网服务", 0L);
        TodoStore store = new TodoStore(app(), 0);
        // Expected pause after each successive rejection: it doubles from 15 s to 120 s, then
        // jumps to the 30-minute cap and stays there.
        long[] pauses = {15000, 30000, 60000, 120000, 1800000, 1800000};
        for (long pause : pauses) {
            CampusHelper.recordRetryFailure(app(), wrong);
            // getRetryDelay reports the time left, which shrinks while the test runs, so each
            // value is accepted in a 5 s window below the expected pause; after the third
            // rejection, for example, it must lie in (55000, 60000].
            long left = store.getRetryDelay(wrong);
            assertTrue(left <= pause && left > pause - 5000);
        }
        // The other password of the same user has no pause, and clearRetryPause removes the pause
        // of the rejected one.
        assertEquals(0, store.getRetryDelay(other));
        CampusHelper.clearRetryPause(app());
        assertEquals(0, store.getRetryDelay(wrong));
    }

    @Test
    public void statusWidgetDrawsTheLatestState() throws Exception {
        try (StandIns s = StandIns.start()) {
            AppWidgetManager manager = AppWidgetManager.getInstance(app());
            ShadowAppWidgetManager widgets = shadowOf(manager);
            // One small status widget is bound here; its id is what updateWidget and
            // refreshAllWidgets redraw below.
            int id = widgets.createWidget(StatusWidgetProviderSmall.class, R.layout.widget_status_glass);
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            SharedPreferences status = app().getSharedPreferences("status", 0);
            SharedPreferences widget = app().getSharedPreferences("widget", 0);
            long now = System.currentTimeMillis();

            // Passing true draws the busy state, titled 正在认证.
            CampusHelper.updateWidget(app(), manager, id, true);
            assertEquals("正在认证", text(widgets, id, R.id.widget_title));
            // A busy state older than 35 s is dropped.
            widget.edit().putLong("busySinceStatus", now - 36000).commit();
            // With the busy time backdated past 35 s, the next draw ignores it, shows the stored
            // level-0 message's opening phrase as title and resets busySinceStatus to 0.
            status.edit().putString("message", "网络已可用（系统已验证）；门户返回设备未注册，已跳过重复认证").putLong("time", now).putInt("level", 0).commit();
            CampusHelper.updateWidget(app(), manager, id, true);
            assertEquals("网络已可用", text(widgets, id, R.id.widget_title));
            assertEquals(0, widget.getLong("busySinceStatus", -1));

            // A success 40 minutes old is not trusted: the title asks for a verification and the
            // detail gives that success's time as HH:mm.
            status.edit().putString("message", "校园网登录成功").putLong("time", now - 40 * 60000L).commit();
            CampusHelper.refreshAllWidgets(app());
            assertEquals("需要验证一下", text(widgets, id, R.id.widget_title));
            assertEquals("上次成功于 " + new SimpleDateFormat("HH:mm").format(new Date(now - 40 * 60000L)),
                    text(widgets, id, R.id.widget_detail));

            // A fresh level-2 message is titled 认证失败 and its detail is cut to the first 24
            // characters.
            String failed = "登录失败：用户名或密码错误，请检查学号和密码后重新保存";
            status.edit().putString("message", failed).putLong("time", now).putInt("level", 2).commit();
            CampusHelper.refreshAllWidgets(app());
            assertEquals("认证失败", text(widgets, id, R.id.widget_title));
            assertEquals(failed.substring(0, 24), text(widgets, id, R.id.widget_detail));

            // A device-limit answer is shown even when it is old.
            status.edit().putString("message", "设备数已满：同一账号在线设备已达学校上限，稍后自动重试").putLong("time", now - 3 * 3600000L).putInt("level", 1).commit();
            CampusHelper.refreshAllWidgets(app());
            assertEquals("设备数已满", text(widgets, id, R.id.widget_title));
            // For this state the widget's action button reads 重试.
            assertEquals("重试", text(widgets, id, R.id.widget_action_text));
        }
    }

    @Test
    public void automaticVerificationRunsOncePerProcess() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", "学校互联网服务");
            // With an account saved and setAuto(true, "eco") but the yzu_privacy accepted_v2 flag
            // not yet set, maybeAutoVerify neither sets autoVerifyDone nor enqueues a
            // LOGIN_ONCE_WORK job.
            setAuto(true, "eco");
            CampusHelper.maybeAutoVerify(app());
            assertFalse(CampusHelper.autoVerifyDone);
            assertTrue(work(CampusHelper.LOGIN_ONCE_WORK).isEmpty());

            // Once accepted_v2 is set, the next call sets the flag and starts a login that must
            // store the success message within 15 s.
            app().getSharedPreferences("yzu_privacy", 0).edit().putBoolean("accepted_v2", true).commit();
            CampusHelper.maybeAutoVerify(app());
            assertTrue(CampusHelper.autoVerifyDone);
            waitFor("the verifying login", 15000, () -> "校园网登录成功".equals(statusMessage()));
            // A further call after the flag is set must not add a LOGIN_ONCE_WORK run, so the
            // count taken here is compared with the count after it.
            int runs = work(CampusHelper.LOGIN_ONCE_WORK).size();
            CampusHelper.maybeAutoVerify(app());
            assertEquals(runs, work(CampusHelper.LOGIN_ONCE_WORK).size());
        }
    }

    /**
     * Reads the text of one view of the widget as the shadow manager last rendered it.
     */
    private static String text(ShadowAppWidgetManager widgets, int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }
}
