/*
 * The course page's jobs (TimetableView, page 3 of MainActivity) as the user does them, on tables
 * synced from the WebVPN stand-in: opening with a stored table, week and day views, the course
 * detail, the graduate term picker, classroom edits, hand-added courses, clearing, the sample and
 * the settings drawer.
 */
package app.ui;

import static app.ui.CoursePage.click;
import static app.ui.CoursePage.clickIn;
import static app.ui.CoursePage.currentPage;
import static app.ui.CoursePage.find;
import static app.ui.CoursePage.idle;
import static app.ui.CoursePage.texts;
import static app.ui.CoursePage.topTexts;
import static app.ui.CoursePage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.StandIns;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
public class TimetableViewTest {

    @Before
    public void reset() {
        StandIns.resetAppStatics();
    }

    static List<String> weekPage(TimetableView tv) {
        return texts(currentPage(tv.gridPager));
    }

    /** Some text of the week page shown contains part (the period column joins start and end times). */
    static boolean weekShows(TimetableView tv, String part) {
        return String.join("|", weekPage(tv)).contains(part);
    }

    /** Job 3: the next start shows the stored table of the identity, with its session gone. */
    @Test
    public void opensWithStoredTable() throws Exception {
        try (StandIns s = StandIns.start()) {
            String[] course = {"《数值分析》", "《数据结构》"};
            for (int stage = 0; stage < 2; stage++) {
                CoursePage.synced(s, stage);
                StandIns.resetAppStatics();
                s.vpn.expireSessions();
                MainActivity again = CoursePage.open();
                TimetableView tv = again.pageCourse;
                waitFor(() -> tv.table != null);
                tv.setWeek(1, false);
                idle(300);
                assertTrue(weekPage(tv).toString(), weekPage(tv).contains(course[stage]));
                assertFalse(tv.fetchStarted);
            }
            // Showing the page counts a visit of it, once a day.
            waitFor(() -> s.backend.featureCount("course_view") == 1);
        }
    }

    /** Job 4: the week grid, ‹ 上周 / 下周 ›, the week picker, the day list, back to this week and the start date. */
    @Test
    public void viewsByWeekAndDay() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            // No start date: week 1 is this week; the odd-week course meets, other weeks' show as 非本周.
            assertEquals("第 1 周", tv.weekTitle.getText().toString());
            assertEquals("还没设置开学日期", tv.dateSub.getText().toString());
            assertEquals("本周 4 节课", tv.countsLabel.getText().toString());
            List<String> week1 = weekPage(tv);
            assertTrue(week1.toString(), week1.contains("《数据结构》") && week1.contains("非本周"));
            clickIn(currentPage(tv.gridPager), "下周 ›");
            idle(600);
            assertEquals("第 2 周", tv.weekTitle.getText().toString());
            assertEquals(1, tv.gridPager.getCurrentItem());
            clickIn(currentPage(tv.gridPager), "‹ 上周");
            idle(600);
            assertEquals(1, tv.week);
            // The week picker (tap the title).
            click(a, "第 1 周");
            assertTrue(topTexts(a).contains("选择周次"));
            click(a, "第5周");
            idle(300);
            assertEquals("第 5 周", tv.weekTitle.getText().toString());
            assertEquals(4, tv.gridPager.getCurrentItem());
            // Back to this week without a start date says so.
            click(a, "回本周");
            assertEquals("还没设置开学日期，在设置里填一下", CoursePage.toast());
            // The day list: Monday of week 5.
            click(a, "日");
            assertEquals(1, tv.mode);
            clickIn(tv.dayStrip, "一");
            idle(400);
            List<String> monday = texts(currentPage(tv.listPager));
            assertTrue(monday.toString(), monday.contains("数据结构") && monday.contains("第 1–2 节 · 扬子津校区第一教学楼-A201"));
            assertEquals("周一 共 1 节课", tv.countsLabel.getText().toString());
            click(a, "周");
            assertEquals(0, tv.mode);
            // The start date: today is picked, the Monday of its week is kept, and this week is week 1.
            CoursePage.openDrawer(a);
            click(a, "设置开学日期");
            Calendar today = Calendar.getInstance();
            click(a, String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
            click(a, "确定");
            Calendar monday0 = TimetableView.midnight(today);
            monday0.add(Calendar.DAY_OF_MONTH, -TimetableView.todayIndex());
            String label = new SimpleDateFormat("M月d日", Locale.CHINA).format(monday0.getTime());
            assertEquals("开学日期：" + label + "，本周是第 1 周", CoursePage.toast());
            assertEquals(monday0.getTimeInMillis(), a.getSharedPreferences("course_first_week", 0).getLong("monday_ug", 0L));
            assertEquals("第 1 周", tv.weekTitle.getText().toString());
            assertTrue(tv.dateSub.getText().toString(), tv.dateSub.getText().toString().endsWith(" · 本周"));
            assertEquals(View.GONE, tv.backWeekPill.getVisibility());
            // Away and back to this week.
            clickIn(currentPage(tv.gridPager), "下周 ›");
            idle(600);
            assertEquals(View.VISIBLE, tv.backWeekPill.getVisibility());
            click(a, "回本周");
            idle(600);
            assertEquals(1, tv.week);
            assertEquals(0, tv.gridPager.getCurrentItem());
        }
    }

    /** Job 5: a course card opens its detail: time, room, teacher, weeks and the 20-week grid. */
    @Test
    public void showsCourseDetail() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            clickIn(currentPage(tv.gridPager), "《操作系统》");
            List<String> sheet = topTexts(a);
            assertTrue(sheet.toString(), sheet.containsAll(List.of("操作系统", "1-16周 · 周二 上课", "时间",
                    "周二 09:55 – 11:30（第 3–4 节）", "教室", "扬子津校区信息楼-305", "老师", "李红梅、赵磊", "周次", "1-16周",
                    "上课周次（高亮 = 有课）", "1", "16", "17", "20")));
            assertFalse(sheet.contains("21"));
        }
    }

    /** Job 6: the graduate term picker lists the system's terms; picking one keeps it and syncs that term. */
    @Test
    public void picksGraduateTerm() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 0);
            TimetableView tv = a.pageCourse;
            CoursePage.openDrawer(a);
            click(a, "切换学期");
            assertEquals("正在取学期列表…", CoursePage.toast());
            waitFor(() -> find(a, "选择学期") != null);
            assertTrue(topTexts(a).containsAll(List.of("2024-2025学年第一学期", "2024-2025学年第二学期", "2023-2024学年第二学期")));
            click(a, "2024-2025学年第二学期");
            assertEquals("20242", a.getSharedPreferences("course_term", 0).getString("code", ""));
            waitFor(() -> !tv.syncing && "20242".equals(tv.table.termCode));
            tv.setWeek(1, false);
            idle(300);
            assertTrue(weekPage(tv).contains("《模式识别》"));
            assertFalse(weekPage(tv).contains("《数值分析》"));
            assertEquals("2024-2025学年第二学期", TimetableStore.load(a).table.termName);
        }
    }

    /** Job 7: the classroom is changed from the detail, kept, and restored to the system's. */
    @Test
    public void editsAndRestoresClassroom() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            clickIn(currentPage(tv.gridPager), "《数据结构》");
            click(a, "修改");
            assertTrue(topTexts(a).contains("修改教室"));
            EditText room = findEdit(CoursePage.roots(a).get(0));
            assertEquals("扬子津校区第一教学楼-A201", room.getText().toString());
            room.setText("信息楼 101");
            click(a, "保存");
            idle(400);
            assertTrue(topTexts(a).toString(), topTexts(a).contains("信息楼 101"));
            assertEquals("信息楼 101", CampusHelper.loadCourseRoomFixes(a).get(TimetableView.roomKey("数据结构", 0, 1)));
            // Restore: the system's classroom again.
            click(a, "修改");
            click(a, "恢复成教务里的教室");
            idle(400);
            assertTrue(topTexts(a).toString(), topTexts(a).contains("扬子津校区第一教学楼-A201"));
            assertTrue(CampusHelper.loadCourseRoomFixes(a).isEmpty());
        }
    }

    /**
     * A changed classroom belongs to one course, weekday and first period: the course's other
     * meeting keeps the system's room, and restoring one change keeps the other changes.
     */
    @Test
    public void classroomChangesStayApart() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            changeRoom(a, "《数据结构》", "信息楼 101");
            changeRoom(a, "《操作系统》", "信息楼 202");
            // Wednesday's 数据结构 (periods 3–4) is another meeting (the day list of Wednesday).
            click(a, "日");
            clickIn(tv.dayStrip, "三");
            clickIn(currentPage(tv.listPager), "数据结构");
            assertTrue(topTexts(a).contains("扬子津校区第一教学楼-A201"));
            tv.dismissSheet();
            idle(400);
            click(a, "周");
            // Restore 数据结构 (Monday); 操作系统 keeps its change.
            clickIn(currentPage(tv.gridPager), "《数据结构》");
            click(a, "修改");
            click(a, "恢复成教务里的教室");
            idle(400);
            tv.dismissSheet();
            idle(400);
            clickIn(currentPage(tv.gridPager), "《操作系统》");
            assertTrue(topTexts(a).toString(), topTexts(a).contains("信息楼 202"));
        }
    }

    static void changeRoom(MainActivity a, String course, String room) {
        clickIn(currentPage(a.pageCourse.gridPager), course);
        click(a, "修改");
        findEdit(CoursePage.roots(a).get(0)).setText(room);
        click(a, "保存");
        idle(400);
        a.pageCourse.dismissSheet();
        idle(400);
    }

    static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText hit = findEdit(g.getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Job 8: a course is added by hand (a name is required), listed under 管理已添加的课 and deleted there. */
    @Test
    public void addsAndDeletesCustomCourse() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            tv.addBtn.performClick();
            click(a, "手动添课");
            click(a, "添加这节课");
            assertEquals("先填课程名", CoursePage.toast());
            CoursePage.field(a, "课程名").setText("羽毛球");
            CoursePage.field(a, "教室").setText("体育馆");
            click(a, "周六");
            click(a, "添加这节课");
            assertEquals("已添加「羽毛球」", CoursePage.toast());
            idle(400);
            assertTrue(weekPage(tv).contains("《羽毛球》"));
            assertTrue(weekPage(tv).contains("《数据结构》"));
            CoursePage.openDrawer(a);
            assertNotNull(find(a, "1 门"));
            click(a, "管理已添加的课");
            assertTrue(topTexts(a).containsAll(List.of("共 1 门 · 点右边可以删", "羽毛球", "周六 第 1–2 节 · 体育馆")));
            click(a, "删除");
            idle(400);
            assertTrue(topTexts(a).contains("还没有手动添加的课"));
            assertFalse(weekPage(tv).contains("《羽毛球》"));
            assertTrue(weekPage(tv).contains("《数据结构》"));
        }
    }

    /** Job 9: 清空课表 asks first, then forgets the identity's table, session and hand-added courses. */
    @Test
    public void clearsTimetable() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            CoursePage.openDrawer(a);
            click(a, "清空课表");
            assertTrue(topTexts(a).contains("清空课表？"));
            click(a, "清空");
            assertEquals("已清空", CoursePage.toast());
            assertNull(tv.table);
            assertNull(CampusHelper.ugSession);
            assertNull(TimetableStore.loadAlternate(a));
            assertNotNull(find(a, "暂无课表"));
            tv.dismissSheet();
            idle(400);
            assertFalse(weekPage(tv).contains("《数据结构》"));
            assertTrue(weekPage(tv).contains("还没有课表"));
        }
    }

    /** Job 10: the sample runs through the sync sheet and is shown, not saved. */
    @Test
    public void showsSampleTimetable() throws Exception {
        try (StandIns s = StandIns.start()) {
            CoursePage.chooseStage(1);
            MainActivity a = CoursePage.open();
            TimetableView tv = a.pageCourse;
            click(a, "看看示例");
            assertNotNull(find(a, "示例课表 · 只在这台手机上看看，不会保存"));
            waitFor(() -> !tv.syncing);
            assertEquals("这是示例课表，导入后会换成你自己的", CoursePage.toast());
            tv.setWeek(1, false);
            idle(300);
            assertTrue(weekPage(tv).contains("《高等数学》"));
            assertNull(TimetableStore.loadAlternate(a));
        }
    }

    /** Job 11: the drawer's class times, other-week switch, identity picker and sync settings. */
    @Test
    public void drawerSettings() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            // Class times: spring-summer has period 6 at 14:30, autumn-winter at 14:00.
            CoursePage.openDrawer(a);
            click(a, "上课时间");
            click(a, "春夏季");
            assertTrue(weekShows(tv, "14:30"));
            click(a, "上课时间");
            click(a, "秋冬季");
            assertTrue(weekShows(tv, "14:00"));
            assertEquals(2, a.getSharedPreferences("timetable_season", 0).getInt("mode", 0));
            click(a, "上课时间");
            click(a, "自动");
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            assertTrue(weekShows(tv, 5 <= month && month <= 9 ? "14:30" : "14:00"));
            assertEquals(0, a.getSharedPreferences("timetable_season", 0).getInt("mode", -1));
            // Other weeks' courses off.
            assertTrue(weekPage(tv).contains("非本周"));
            click(a, "显示非本周课程");
            assertFalse(weekPage(tv).contains("非本周"));
            // Sync settings: what is stored, and 立即更新 syncs again.
            click(a, "同步设置");
            assertTrue(topTexts(a).toString(), topTexts(a).get(1).startsWith("本地课表：已保存\n上次同步："));
            click(a, "立即更新");
            assertNotNull(find(a, "正在同步课表"));
            waitFor(() -> !tv.syncing);
            assertEquals("课表已更新", CoursePage.toast());
            // Identity: the graduate one is chosen, its (empty) table loads and its sign-in opens.
            idle(1000);
            tv.addBtn.performClick();
            click(a, "教务系统导课");
            click(a, "研究生");
            click(a, "就用这个身份");
            assertEquals(0, tv.stage);
            assertEquals(0, CoursePage.startedSignIn(a).getIntExtra("extra_stage", -1));
            waitFor(() -> !tv.fetchStarted);
            assertNull(tv.table);
        }
    }

    /**
     * Hand-added courses without a synced table: after a restart (no session, nothing stored) the
     * page still shows them; one added into a taken period is the slot's second course, with its
     * own detail and its classroom changed on the course itself.
     */
    @Test
    public void handAddedCoursesWithoutAndBesideTheSystemsTable() throws Exception {
        try (StandIns s = StandIns.start()) {
            for (int stage = 0; stage < 2; stage++) {
                CoursePage.chooseStage(stage);
                MainActivity a = CoursePage.open();
                addCourse(a, "羽毛球", "周一");
                StandIns.resetAppStatics();
                TimetableView tv = CoursePage.open().pageCourse;
                waitFor(() -> !tv.fetchStarted && tv.table != null);
                assertTrue(weekPage(tv).contains("《羽毛球》"));
                CampusHelper.saveCustomCourses(a, List.of());
            }
            // Beside the system's 数据结构 on Monday, periods 1–2.
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            addCourse(a, "羽毛球", "周一");
            assertTrue(weekPage(tv).contains("+1"));
            clickIn(currentPage(tv.gridPager), "《数据结构》");
            assertTrue(topTexts(a).contains("这个时间段还有课"));
            click(a, "羽毛球");
            idle(400);
            assertEquals("羽毛球", topTexts(a).get(0));
            click(a, "修改");
            assertNull(find(a, "恢复成教务里的教室"));
            findEdit(CoursePage.roots(a).get(0)).setText("体育馆");
            click(a, "保存");
            idle(400);
            assertEquals("体育馆", CampusHelper.loadCustomCourses(a).get(0).room);
            assertTrue(CampusHelper.loadCourseRoomFixes(a).isEmpty());
            clickIn(currentPage(tv.gridPager), "《数据结构》");
            assertTrue(topTexts(a).contains("扬子津校区第一教学楼-A201"));
        }
    }

    static void addCourse(MainActivity a, String name, String weekday) {
        a.pageCourse.addBtn.performClick();
        click(a, "手动添课");
        CoursePage.field(a, "课程名").setText(name);
        click(a, weekday);
        click(a, "添加这节课");
        idle(400);
    }

    /**
     * The systems' week rules as the pages show them (odd/even weeks, a gap week, weeks past 16),
     * and the graduate system's AES-encrypted answers read like plain ones.
     */
    @Test
    public void followsTheSystemsWeeksAndCipher() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = CoursePage.synced(s, 1);
            TimetableView tv = a.pageCourse;
            String[][] weeks = {{"2", "《概率论与数理统计》", "《计算机网络》"}, {"3", "《计算机网络》", "《概率论与数理统计》"},
                    {"9", "《计算机网络》", "《大学英语(3)》"}, {"18", "《计算机网络》", "《数据结构》"}};
            for (String[] w : weeks) {
                tv.setWeek(Integer.parseInt(w[0]), false);
                idle(300);
                List<String> page = weekPage(tv);
                int meets = page.indexOf(w[1]);
                int other = page.indexOf(w[2]);
                assertTrue(w[0] + " " + page, meets >= 0 && !"非本周".equals(page.get(meets + 1)));
                assertTrue(w[0] + " " + page, other < 0 || "非本周".equals(page.get(other + 1)));
            }
            StandIns.resetAppStatics();
            s.vpn.setAes(true);
            MainActivity grad = CoursePage.synced(s, 0);
            assertEquals("2024-2025学年第一学期", grad.pageCourse.table.termName);
            grad.pageCourse.setWeek(1, false);
            idle(300);
            assertTrue(weekPage(grad.pageCourse).contains("《学术英语写作》"));
        }
    }
}
