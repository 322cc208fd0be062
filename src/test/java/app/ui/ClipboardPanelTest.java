/*
 * Tests of the todo page (ClipboardPanel): a copied notice offered, a todo typed, a draft edited
 * and saved, the list, the reminder choices and the panel styles.
 */
package app.ui;

import static app.ui.TodoRig.click;
import static app.ui.TodoRig.described;
import static app.ui.TodoRig.last;
import static app.ui.TodoRig.picker;
import static app.ui.TodoRig.find;
import static app.ui.TodoRig.findOrNull;
import static app.ui.TodoRig.idle;
import static app.ui.TodoRig.idleFor;
import static app.ui.TodoRig.root;
import static app.ui.TodoRig.texts;
import static app.ui.TodoRig.topDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClipboardPanelTest {
    /**
     * Turns a local day and hour:minute into epoch milliseconds in the system default zone, the
     * same scale as dueAt and alarm trigger times, so expected values can be compared exactly;
     * at(today, 0, 0) is local midnight of today.
     */
    static long at(LocalDate day, int h, int m) {
        return LocalDateTime.of(day, LocalTime.of(h, m)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * The month and day follow d, while the weekday text, the 14:30-16:00 range and the place are
     * fixed; the tests expect the title 人工智能前沿讲座, the range and the place to be read back out of
     * this text.
     */
    static String notice(LocalDate d) {
        return "【学术讲座】人工智能前沿\n时间：" + d.getMonthValue() + "月" + d.getDayOfMonth()
                + "日（周三）下午14:30-16:00\n地点：扬子津校区图书馆报告厅";
    }

    /** The user comes back to the app after copying: the window loses and regains focus. */
    static void returnToApp(TodoRig rig) {
        // Losing focus and then regaining it is the signal the panel reacts to; idling for a
        // second of looper time lets any posted clipboard check finish before the suggestion box
        // is inspected.
        rig.controller.windowFocusChanged(false);
        rig.controller.windowFocusChanged(true);
        idleFor(1000);
    }

    @Test
    public void job1_offersCopiedNotice() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ClipboardPanel panel = rig.openTodoTab();
            // A day three days ahead keeps the notice's 14:30 in the future, whatever time the
            // test runs.
            LocalDate day = LocalDate.now().plusDays(3);
            rig.copy(notice(day));
            returnToApp(rig);
            assertEquals(View.VISIBLE, panel.suggestionBox.getVisibility());
            List<String> offer = texts(panel.suggestionBox);
            assertTrue(offer.toString(), offer.contains("剪贴板里像是一条通知"));
            // The offer's texts come in view order: the heading first, then the recognised title,
            // then a line joining the time range and the place with " · ".
            assertEquals("人工智能前沿讲座", offer.get(1));
            assertTrue(offer.toString(), offer.get(2).contains("14:30 到 16:00 · 扬子津校区图书馆报告厅"));
            click(find(panel.suggestionBox, "看看"));
            Dialog sheet = topDialog(panel);
            View r = root(sheet);
            // The title field is found by its "title" tag rather than by its text, because the
            // text is the value being checked.
            assertEquals("人工智能前沿讲座", ((EditText) r.findViewWithTag("title")).getText().toString());
            // The 时间 card shows the range with an em dash, so only the end of the value is
            // compared and the day prefix can vary.
            assertTrue(texts(r).toString(), cardValue(r, "时间").endsWith("14:30—16:00"));
            assertEquals("扬子津校区图书馆报告厅", cardValue(r, "地点"));
        }
    }

    @Test
    public void job2_typesTodoByHand() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ClipboardPanel panel = rig.openTodoTab();
            click(find(panel, "＋  记一条待办"));
            // Setting the text alone, before any submit, must change the status line to the hint
            // about adding a time.
            panel.inputField.setText("明天下午3点 交实验报告");
            assertEquals("写上时间也行，比如「周五 10:00」，按完成键或点「加入」记下", panel.statusView.getText().toString());
            // Submitting splits 明天下午3点 into tomorrow at 15:00 and keeps 交实验报告 as the title; the
            // field is then cleared and the undo bar reports the due time.
            click(panel.submitButton);
            List<UserTodo> todos = panel.reminderStore.getUserTodos();
            assertEquals(1, todos.size());
            UserTodo t = todos.get(0);
            assertEquals("交实验报告", t.title);
            assertEquals(at(LocalDate.now().plusDays(1), 15, 0), t.dueAt);
            assertEquals("", panel.inputField.getText().toString());
            assertEquals("已加入待办：明天 15:00", panel.undoText.getText().toString());
            assertEquals(List.of("交实验报告"), rowTitles(panel));
            // With no lead chosen, the alarm uses a 10-minute lead: due 15:00 gives a trigger at
            // 14:50.
            assertEquals(t.dueAt - 10 * 60000L, rig.alarms().peekNextScheduledAlarm().triggerAtTime);
        }
    }

    /**
     * A card row holds its value as the third child (index 2); the cast fails if the row's layout
     * changes.
     */
    static String cardValue(View sheet, String name) {
        return ((TextView) ((ViewGroup) cardRow(sheet, name)).getChildAt(2)).getText().toString();
    }

    /** The card row whose name is name (时间, 地点, 到场, 提醒). */
    static View cardRow(View sheet, String name) {
        // The row is the direct parent of the label showing its name, so the lookup depends on the
        // label not being wrapped.
        return (View) find(sheet, name).getParent();
    }

    @Test
    public void job3_editsDraftAndSaves() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ClipboardPanel panel = rig.openTodoTab();
            rig.copy(notice(LocalDate.now().plusDays(3)));
            // Recognition here is started by hand from the 更多 menu, found by content description,
            // so no focus change is needed.
            click(described(panel, "更多"));
            click(find(root(topDialog(panel)), "识别剪贴板里的通知"));
            View sheet = root(topDialog(panel));
            // time: 明天 09:30
            click(cardRow(sheet, "时间"));
            View pick = root(topDialog(panel));
            click(find(pick, "明天"));
            // Picker 1 sets the hour and picker 2 the minute after 明天 is chosen; the card is
            // expected to read 明天 09:30.
            picker(pick, 1).setValue(9);
            picker(pick, 2).setValue(30);
            click(find(pick, "确定"));
            assertEquals("明天 09:30", cardValue(sheet, "时间"));
            // place
            click(cardRow(sheet, "地点"));
            View placeSheet = root(topDialog(panel));
            EditText place = (EditText) find(placeSheet, "扬子津校区图书馆报告厅");
            place.setText("文汇楼 101");
            click(find(placeSheet, "确定"));
            // arrival lead
            click(cardRow(sheet, "到场"));
            View prepSheet = root(topDialog(panel));
            // The value set on the first picker is checked further down as the 15-minute arrival
            // lead and as prepMin 15.
            picker(prepSheet, 0).setValue(3);
            click(find(prepSheet, "确定"));
            // reminder lead 30 minutes
            click(cardRow(sheet, "提醒"));
            View leadSheet = root(topDialog(panel));
            picker(leadSheet, 2).setValue(30);
            click(find(leadSheet, "确定"));
            // The fourth text view of the sheet is the summary line, which joins the new time, the
            // edited place and the reminder lead.
            assertEquals("明天 09:30 · 文汇楼 101 · 提前 30 分钟", TodoRig.textViews(sheet).get(3).getText().toString());
            assertEquals("提前 15 分钟到场", cardValue(sheet, "到场"));
            // last() takes the final match, because 加入待办 may be shown more than once in the sheet.
            click(last(sheet, "加入待办"));
            List<UserTodo> todos = panel.reminderStore.getUserTodos();
            assertEquals(1, todos.size());
            UserTodo t = todos.get(0);
            assertEquals("人工智能前沿讲座", t.title);
            assertEquals(at(LocalDate.now().plusDays(1), 9, 30), t.dueAt);
            assertEquals("文汇楼 101", t.place);
            assertEquals(Integer.valueOf(30), t.leadMinutes);
            assertEquals(15, t.prepMin);
            // the recognised end time went with the recognised time
            assertEquals(0L, panel.getEndAt(t));
            assertEquals("已加入待办", panel.undoText.getText().toString());
            // A 30-minute lead before 09:30 gives an alarm at 09:00 tomorrow.
            assertEquals(t.dueAt - 30 * 60000L, rig.alarms().peekNextScheduledAlarm().triggerAtTime);
            // how the recognised title and time compare with the saved ones is kept as a sample
            try (Cursor c = ClipboardPanel.samplesDatabase(rig.app).getReadableDatabase().rawQuery(
                    "SELECT engine_title, final_due, fixed FROM todo_samples WHERE todo_id = ?", new String[]{t.id})) {
                assertTrue(c.moveToFirst());
                assertEquals("人工智能前沿讲座", c.getString(0));
                assertEquals(t.dueAt, c.getLong(1));
                assertEquals(1, c.getInt(2));
            }
        }
    }

    static List<String> rowTitles(ClipboardPanel panel) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < panel.todoList.getChildCount(); i++) {
            out.add(((TodoItemView) panel.todoList.getChildAt(i)).todo.title);
        }
        return out;
    }

    /**
     * Returns the first row whose title matches exactly; on a miss it throws an AssertionError
     * that lists the titles shown, so a failing test tells what the list held.
     */
    static TodoItemView row(ClipboardPanel panel, String title) {
        for (int i = 0; i < panel.todoList.getChildCount(); i++) {
            TodoItemView v = (TodoItemView) panel.todoList.getChildAt(i);
            if (v.todo.title.equals(title)) return v;
        }
        throw new AssertionError("no row " + title + " in " + rowTitles(panel));
    }

    /**
     * Builds a synthetic left swipe: an action 0 (down) 20px in from the right edge at mid-height,
     * five action 2 (move) events each 60px further left 16ms apart, and an action 1 (up) 300px
     * left of the start at 100ms. On a 1080px row this runs from x 1060 to 760. Idling 300ms lets
     * any settle animation finish.
     */
    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, x = v.getWidth() - 20f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, 0, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, 2, x - i * 60, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, 1, x - 300, y, 0));
        idleFor(300);
    }

    @Test
    public void job4_listsMarksDeletesAndEditsRows() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            // The paper style is written to the preferences before the tab opens, so the panel is
            // built in that style from the start.
            rig.app.getSharedPreferences("qa_clean_todo", 0).edit().putString("uiStyle", "paper").commit();
            TodoStore store = new TodoStore(rig.app, 1);
            LocalDate today = LocalDate.now();
            store.addUserTodo("开会", at(today.plusDays(1), 9, 0), null, "文汇楼", 0);
            UserTodo exam = store.addUserTodo("体检", at(today.plusDays(1), 8, 0), null, "校医院", 0);
            store.addUserTodo("带伞", 0L, null, "", 0);
            UserTodo form = store.addUserTodo("交表", 0L, null, "", 0);
            store.setTodoDone(form.id, true);
            store.addUserTodo("还书", at(today.minusDays(1), 10, 0), null, "", 0);
            store.setTodoDone(store.addUserTodo("交作业", at(today.minusDays(1), 9, 0), null, "", 0).id, true);
            // Alarms are scheduled from the store before the panel exists, which gives the alarm
            // counts checked below their starting value.
            CampusHelper.scheduleTodoAlarms(rig.app);
            ClipboardPanel panel = rig.openTodoTab();
            assertEquals(List.of("今天 1", "明天 2", "后天"), texts(panel.filterRow).subList(0, 3));
            assertEquals(List.of("带伞", "交表"), rowTitles(panel));
            click(find(panel.filterRow, "明天 2"));
            // Tomorrow's rows are ordered by time: 体检 at 08:00 comes before 开会 at 09:00.
            assertEquals(List.of("体检", "开会"), rowTitles(panel));
            click(find(panel.filterRow, "已过期 1"));
            assertEquals(List.of("还书"), rowTitles(panel));
            click(find(panel.filterRow, "已完成"));
            assertEquals(List.of("交作业"), rowTitles(panel));
            click(find(panel.filterRow, "明天 2"));
            assertEquals(List.of("体检", "开会"), rowTitles(panel));
            ShadowAlarmManager alarms = rig.alarms();
            assertEquals(2, alarms.getScheduledAlarms().size());
            // done, and undone through 撤销
            click(described(row(panel, "体检"), "完成：体检"));
            idleFor(500);
            // A row marked done moves below the open one, and its alarm is cancelled, leaving one.
            assertEquals(List.of("开会", "体检"), rowTitles(panel));
            assertTrue(row(panel, "体检").todo.isDone());
            assertEquals("完成了：体检", panel.undoText.getText().toString());
            assertEquals(1, alarms.getScheduledAlarms().size());
            click(panel.undoButton);
            // Undo restores both the order and the cancelled alarm.
            assertEquals(List.of("体检", "开会"), rowTitles(panel));
            assertFalse(row(panel, "体检").todo.isDone());
            assertEquals(2, alarms.getScheduledAlarms().size());
            // swiped away, and back through 撤销
            swipeLeft(row(panel, "开会"));
            // The swipe only reveals the delete view; the row is removed when that view is tapped.
            assertEquals(View.VISIBLE, row(panel, "开会").deleteView.getVisibility());
            click(row(panel, "开会").deleteView);
            assertEquals(List.of("体检"), rowTitles(panel));
            assertEquals("已删除：开会", panel.undoText.getText().toString());
            assertEquals(1, alarms.getScheduledAlarms().size());
            click(panel.undoButton);
            assertEquals(List.of("体检", "开会"), rowTitles(panel));
            assertEquals(2, alarms.getScheduledAlarms().size());
            // the place and the time from a row
            click(find(row(panel, "体检"), "校医院"));
            View placeSheet = root(topDialog(panel));
            ((EditText) find(placeSheet, "校医院")).setText("西区校医院");
            click(last(placeSheet, "确定"));
            assertEquals("地点已修改", panel.undoText.getText().toString());
            assertEquals("西区校医院", row(panel, "体检").todo.place);
            click(find(row(panel, "体检"), "明天 08:00"));
            View timeSheet = root(topDialog(panel));
            // Picking 后天 keeps the existing 08:00, so the new due time is the day after tomorrow
            // at 08:00.
            click(find(timeSheet, "后天"));
            click(last(timeSheet, "确定"));
            assertEquals("时间已改到 后天 08:00", panel.undoText.getText().toString());
            assertEquals(List.of("体检"), rowTitles(panel));
            assertEquals(at(today.plusDays(2), 8, 0), row(panel, "体检").todo.dueAt);
        }
    }

    @Test
    public void job8_panelStyle() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            new TodoStore(rig.app, 1).addUserTodo("带伞", 0L, null, "", 0);
            ClipboardPanel blue = rig.openTodoTab();
            assertEquals("blue", blue.theme);
            click(described(blue, "更多"));
            click(find(root(topDialog(blue)), "界面风格"));
            // The style picker is taken as the latest dialog rather than through topDialog.
            View styles = root(ShadowDialog.getLatestDialog());
            click(find(styles, "纸 · 温和"));
            // Choosing a style builds a new panel on the activity; the old one is detached, and
            // the new one is shown, active and filled with the same list.
            ClipboardPanel paper = rig.activity.pageTodo;
            assertEquals("paper", paper.theme);
            assertEquals(Color.rgb(246, 241, 233), paper.backgroundColor);
            assertEquals(View.VISIBLE, paper.getVisibility());
            assertTrue(paper.active);
            assertFalse(blue.isAttachedToWindow());
            assertEquals(List.of("带伞"), rowTitles(paper));
        }
    }

    @Test
    public void severalEventsAtOnceAndBlankTitles() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ClipboardPanel panel = rig.openTodoTab();
            LocalDate today = LocalDate.now();
            // Three numbered lines, each with its own day, time and, for two of them, a place.
            rig.copy("本周安排：\n1. 明天 9:00 班会 文汇楼101\n2. 后天 14:00 提交实验报告\n3. 后天 下午3点 体检 校医院");
            returnToApp(rig);
            assertEquals("认出 3 件事", texts(panel.suggestionBox).get(1));
            click(find(panel.suggestionBox, "看看"));
            View sheet = root(topDialog(panel));
            assertNotNull(findOrNull(sheet, "班会"));
            assertNotNull(findOrNull(sheet, "明天 09:00 · 文汇楼101"));
            assertEquals("已选 3 / 3 件", find(sheet, "已选 3 / 3 件").getText().toString());
            // Tapping a listed event's title toggles its selection, taking the count from 3 / 3 to
            // 2 / 3.
            click(find(sheet, "体检"));
            assertNotNull(findOrNull(sheet, "已选 2 / 3 件"));
            // 改 the first one: a blank title keeps the editor open, a new one goes back to the list
            click(find(sheet, "改"));
            EditText title = (EditText) sheet.findViewWithTag("title");
            // A title of only a space is refused: the editor and its 改这一件 button stay shown.
            title.setText(" ");
            click(find(sheet, "改这一件"));
            assertNotNull(findOrNull(sheet, "改这一件"));
            title.setText("班会（必到）");
            click(find(sheet, "改这一件"));
            assertNotNull(findOrNull(sheet, "班会（必到）"));
            // Only the selected events are saved, in list order, and each gets an alarm, two in
            // all.
            click(find(sheet, "加入选中的"));
            assertEquals("已加入 2 件", panel.undoText.getText().toString());
            List<UserTodo> todos = panel.reminderStore.getUserTodos();
            assertEquals(2, todos.size());
            assertEquals("班会（必到）", todos.get(0).title);
            assertEquals(at(today.plusDays(1), 9, 0), todos.get(0).dueAt);
            assertEquals("文汇楼101", todos.get(0).place);
            assertEquals("提交实验报告", todos.get(1).title);
            assertEquals(at(today.plusDays(2), 14, 0), todos.get(1).dueAt);
            assertEquals(2, rig.alarms().getScheduledAlarms().size());

            // a single notice with its title wiped saves nothing
            rig.copy(notice(today.plusDays(3)));
            click(described(panel, "更多"));
            click(find(root(topDialog(panel)), "识别剪贴板里的通知"));
            View one = root(topDialog(panel));
            EditText oneTitle = (EditText) one.findViewWithTag("title");
            oneTitle.setText("   ");
            click(last(one, "加入待办"));
            assertEquals("先写上要做什么", oneTitle.getHint().toString());
            assertTrue(topDialog(panel).isShowing());
            assertEquals(2, panel.reminderStore.getUserTodos().size());
        }
    }

    /** Opens 提醒 on the card of this sheet and taps choice in the 提前多久提醒 sheet. */
    static void remind(ClipboardPanel panel, View sheet, String choice) {
        click(cardRow(sheet, "提醒"));
        // The choice is taken as the last match in the top sheet.
        click(last(root(topDialog(panel)), choice));
    }

    @Test
    public void reminderChoicesOfATodo() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ShadowAlarmManager alarms = rig.alarms();
            ClipboardPanel panel = rig.openTodoTab();
            LocalDate day = LocalDate.now().plusDays(3);
            // The notice's 14:30 on that day is the due time that every alarm below is measured
            // from.
            long due = at(day, 14, 30);
            rig.copy(notice(day));
            returnToApp(rig);
            click(find(panel.suggestionBox, "看看"));
            View sheet = root(topDialog(panel));
            // 准时提醒 stores a lead of 0, so the alarm fires exactly at the due time.
            remind(panel, sheet, "准时提醒");
            assertEquals("准时提醒", cardValue(sheet, "提醒"));
            click(last(sheet, "加入待办"));
            UserTodo todo = panel.reminderStore.getUserTodos().get(0);
            assertEquals(Integer.valueOf(0), todo.leadMinutes);
            assertEquals(due, alarms.peekNextScheduledAlarm().triggerAtTime);

            // 不提醒 from the row's sheet: muted, no alarm
            click(row(panel, todo.title).contentLayout);
            sheet = root(topDialog(panel));
            assertNotNull(findOrNull(sheet, "编辑待办"));
            remind(panel, sheet, "不提醒");
            assertNotNull(findOrNull(sheet, "不提醒"));
            click(last(sheet, "保存"));
            assertTrue(CampusHelper.isTodoMuted(rig.app, todo.id));
            assertEquals(0, alarms.getScheduledAlarms().size());

            // 跟随设置: the default lead again, reminded
            click(row(panel, todo.title).contentLayout);
            sheet = root(topDialog(panel));
            remind(panel, sheet, "跟随设置（提前 10 分钟）");
            assertNotNull(findOrNull(sheet, "提前 10 分钟（跟随设置）"));
            click(last(sheet, "保存"));
            todo = panel.reminderStore.getUserTodos().get(0);
            assertNull(todo.leadMinutes);
            assertFalse(CampusHelper.isTodoMuted(rig.app, todo.id));
            assertEquals(due - 10 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
            assertEquals(1, alarms.getScheduledAlarms().size());
        }
    }

    @Test
    public void clipboardRulesAndTheAutoClipSwitch() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ClipboardPanel panel = rig.openTodoTab();
            LocalDate day = LocalDate.now().plusDays(2);
            // codes, passwords and bare links are never offered, even with a time and a notice word
            for (String text : new String[]{"【教务通知】明天10:00前登录，验证码 482913，请勿泄露",
                    "https://jwc.yzu.edu.cn/tz/明天10:00开会通知"}) {
                rig.copy(text);
                returnToApp(rig);
                assertEquals(text, View.GONE, panel.suggestionBox.getVisibility());
            }
            click(described(panel, "更多"));
            // Manual recognition runs on the last copied text, the link, and reports that it is
            // not a notice.
            click(find(root(topDialog(panel)), "识别剪贴板里的通知"));
            assertEquals("剪贴板里的内容不像通知或待办", panel.undoText.getText().toString());
            // a notice is offered once: after 忽略 coming back does not offer it again
            rig.copy(notice(day));
            returnToApp(rig);
            assertEquals(View.VISIBLE, panel.suggestionBox.getVisibility());
            click(find(panel.suggestionBox, "忽略"));
            assertEquals(View.GONE, panel.suggestionBox.getVisibility());
            // After 忽略, returning with the same clipboard text does not bring the offer back.
            returnToApp(rig);
            assertEquals(View.GONE, panel.suggestionBox.getVisibility());
            // the switch
            View toggle = described(panel, "剪贴板自动识别：开");
            click(toggle);
            assertEquals("不再自动提示剪贴板内容", panel.undoText.getText().toString());
            assertEquals("已关闭自动识别，需要时在右上角「更多」里识别剪贴板", panel.statusView.getText().toString());
            // A notice for a later day is copied so the text differs from the ignored one; with
            // the switch off it is still not offered.
            rig.copy(notice(day.plusDays(1)));
            returnToApp(rig);
            assertEquals(View.GONE, panel.suggestionBox.getVisibility());
            click(toggle);
            assertEquals("已开启剪贴板待办建议", panel.undoText.getText().toString());
            // Turning the switch back on checks the current clipboard: after a second the new
            // notice is offered and the autoClip preference is true.
            idleFor(1000);
            assertEquals("复制群里的通知，回到这里就会提示加成待办", panel.statusView.getText().toString());
            assertEquals(View.VISIBLE, panel.suggestionBox.getVisibility());
            assertTrue(panel.prefs.getBoolean("autoClip", false));
        }
    }

    /** TaskTextParser's rules: the end minute of a Chinese time range, a title's first clause. */
    @Test
    public void taskTextParserReadsEndMinutesAndFirstClauses() {
        LocalDate today = LocalDate.now();
        // The range 三点到五点二十分 ends at 05:20 on the reference day, which here is today at midnight.
        assertEquals(at(today, 5, 20), TaskTextParser.parseTask("三点到五点二十分在文汇楼开组会", at(today, 0, 0)).endAt);
        // The title keeps only the clause before the first Chinese comma.
        assertEquals("周五前上交实践报告", TaskTextParser.extractTitle("周五前上交实践报告，逾期不候"));
    }

    @Test
    public void datesWithoutTimeAndTheCalendar() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ShadowAlarmManager alarms = rig.alarms();
            ClipboardPanel panel = rig.openTodoTab();
            LocalDate today = LocalDate.now();
            // typed with a day only: a whole-day todo, not reminded
            click(find(panel, "＋  记一条待办"));
            // A day with no time becomes midnight tomorrow, is treated as all day, is muted with
            // no alarm, and its row shows 全天.
            panel.inputField.setText("明天 交报告");
            click(panel.submitButton);
            UserTodo report = panel.reminderStore.getUserTodos().get(0);
            assertEquals(at(today.plusDays(1), 0, 0), report.dueAt);
            assertTrue(panel.isAllDay(report));
            assertTrue(CampusHelper.isTodoMuted(rig.app, report.id));
            assertEquals(0, alarms.getScheduledAlarms().size());
            assertNotNull(findOrNull(row(panel, "交报告"), "明天 全天"));
            // a notice with a date only, then a day picked in the calendar and a time
            LocalDate d = today.plusDays(4);
            // A notice with only a date opens with the all-day note and 不提醒 on its reminder card.
            rig.copy("通知：请于" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日前提交材料");
            returnToApp(rig);
            click(find(panel.suggestionBox, "看看"));
            View sheet = root(topDialog(panel));
            assertNotNull(findOrNull(sheet, "通知里只写了日期，记成全天，不提醒"));
            assertEquals("不提醒", cardValue(sheet, "提醒"));
            click(cardRow(sheet, "时间"));
            View pick = root(topDialog(panel));
            click(find(pick, "选日期"));
            View month = root(topDialog(panel));
            // The › button moves the calendar one month forward, and the target is the 15th of the
            // month it then shows.
            click(find(month, "›"));
            CalendarView calendar = null;
            for (View v : TodoRig.all(month)) if (v instanceof CalendarView) calendar = (CalendarView) v;
            LocalDate target = calendar.shownMonth.atDay(15);
            int index = calendar.days.indexOf(target);
            // The tap lands at the centre of the day's cell: column index % 7 and row index / 7
            // below the header. Index 17, for example, gives x = 3.5 × width / 7 and y = header +
            // 2.5 × rowHeight.
            float x = (index % 7 + 0.5f) * calendar.getWidth() / 7f;
            float y = calendar.headerHeight + (index / 7 + 0.5f) * calendar.rowHeight;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same point count as a tap; afterwards the month dialog is
            // expected to have closed.
            calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, 0, x, y, 0));
            calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, 1, x, y, 0));
            idle();
            assertFalse(topDialog(panel).getWindow().getDecorView() == month);
            // Only the hour is set, so the time is 10:00; giving a time clears the all-day note
            // and switches the reminder to the 10-minute default.
            picker(pick, 1).setValue(10);
            click(last(pick, "确定"));
            assertEquals("提前 10 分钟（跟随设置）", cardValue(sheet, "提醒"));
            assertNull(findOrNull(sheet, "通知里只写了日期，记成全天，不提醒"));
            click(last(sheet, "加入待办"));
            UserTodo todo = null;
            for (UserTodo u : panel.reminderStore.getUserTodos()) if (!u.id.equals(report.id)) todo = u;
            assertEquals(at(target, 10, 0), todo.dueAt);
            assertFalse(CampusHelper.isTodoMuted(rig.app, todo.id));
            // A 10:00 due time with the 10-minute default rings at 09:50 on the picked day.
            assertEquals(at(target, 10, 0) - 10 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        }
    }
}
