/*
 * Syncing the timetable (TimetableView.startSync → CourseSyncTask steps 0–3 behind the VerifySheet)
 * against the WebVPN stand-in, started as the app starts it: the course page asks for the sign-in
 * screen and MainActivity.onActivityResult(1001) hands the session cookie back.
 */
package app.ui;

import static app.ui.CoursePage.click;
import static app.ui.CoursePage.find;
import static app.ui.CoursePage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class CourseSyncTaskTest {

    @Before
    public void reset() {
        StandIns.resetAppStatics();
    }

    /** Job 2: each identity's table is fetched, parsed, saved and shown. */
    @Test
    public void syncsEachIdentity() throws Exception {
        try (StandIns s = StandIns.start()) {
            Object[][] cases = {
                    {0, "《数值分析》", "研究生教务 · 2024-2025学年第一学期"},
                    {1, "《数据结构》", "本科教务 · 2024-2025-1学期"}};
            for (Object[] c : cases) {
                int stage = (Integer) c[0];
                MainActivity a = CoursePage.signInAndSync(s, stage);
                TimetableView tv = a.pageCourse;
                assertNotNull("the sync sheet", find(a, "正在同步课表"));
                waitFor(() -> !tv.syncing);
                assertEquals("课表已更新", CoursePage.toast());
                assertNotNull(tv.table);
                // Shown in the week grid, saved for the next start, and named in the sheet's subtitle.
                tv.setWeek(1, false);
                CoursePage.idle(300);
                assertNotNull(c[1] + " in the week grid", find(tv, (String) c[1]));
                SavedTimetable saved = stage == 1 ? TimetableStore.loadAlternate(a) : TimetableStore.load(a);
                assertNotNull(saved);
                assertEquals(c[2], tv.buildTitle());
            }
        }
    }

    /**
     * A session the gateway no longer knows, and a gateway that is down, fail the first step with
     * 连不上教务系统…; 重试 then opens the sign-in screen again.
     */
    @Test
    public void failedSyncOffersSignInAgain() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.signInAndSync(s, 1);
            TimetableView tv = a.pageCourse;
            waitFor(() -> !tv.syncing);
            // Without a start date the page asks for one after a sync; the next sheet takes its place.
            CoursePage.idle(1000);
            assertNotNull(find(a, "设置开学日期"));
            // Expired: the gateway forgot every session; the drawer's 同步设置 → 立即更新 syncs again.
            s.vpn.expireSessions();
            CoursePage.openDrawer(a);
            click(a, "同步设置");
            click(a, "立即更新");
            waitFor(() -> tv.syncCancelled);
            assertEquals("连不上教务系统，检查网络后点「重新登录」再试", CoursePage.toast());
            assertEquals(3, tv.syncDialog.states[0]);
            click(a, "重试");
            waitFor(() -> !tv.syncing);
            Intent again = CoursePage.startedSignIn(a);
            assertEquals(1, again.getIntExtra("extra_stage", -1));
            // Down: signed in again, but nothing answers at the gateway's address any more.
            s.vpn.stop();
            CoursePage.signedIn(a, again, s.vpn.signIn("221302117", "Yzu@2022"));
            waitFor(() -> tv.syncCancelled);
            assertTrue(CoursePage.toast(), CoursePage.toast().startsWith("连不上教务系统"));
            // The table synced before stays.
            assertNotNull(tv.table);
            assertFalse(tv.table.rows.isEmpty());
            assertNull(tv.pendingTable);
        }
    }

    /** A gateway that takes the connection and never answers: after a minute the running step fails as a timeout. */
    @Test
    public void hangingGatewayTimesOut() throws Exception {
        try (StandIns s = StandIns.start(); ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            CoursePage.chooseStage(1);
            MainActivity a = CoursePage.open();
            TimetableView tv = a.pageCourse;
            a.pageCourse.addBtn.performClick();
            click(a, "教务系统导课");
            click(a, "就用这个身份");
            Intent started = CoursePage.startedSignIn(a);
            a.getSharedPreferences("yzu_server", 0).edit().putString("vpn_origin", "http://127.0.0.1:" + silent.getLocalPort()).commit();
            CoursePage.signedIn(a, started, s.vpn.signIn(CoursePage.ACCOUNTS[1][0], CoursePage.ACCOUNTS[1][1]));
            CoursePage.idle(55_000);
            assertFalse(tv.syncCancelled);
            CoursePage.idle(10_000);
            assertTrue(tv.syncCancelled);
            assertEquals("教务系统响应超时，稍后重试", CoursePage.toast());
            assertEquals(3, tv.syncDialog.states[0]);
        }
    }
}
