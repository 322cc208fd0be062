package app.ui;

import static app.ui.TodoRig.click;
import static app.ui.TodoRig.described;
import static app.ui.TodoRig.last;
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

@RunWith(RobolectricTestRunner.class)
public class ClipboardPanelTest {
    static long at(LocalDate day, int h, int m) {
        return LocalDateTime.of(day, LocalTime.of(h, m)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String notice(LocalDate d) {
        return "【学术讲座】人工智能前沿\n时间：" + d.getMonthValue() + "月" + d.getDayOfMonth()
                + "日（周三）下午14:30-16:00\n地点：扬子津校区图书馆报告厅";
    }

    /** The user comes back to the app after copying: the window loses and regains focus. */
    static void returnToApp(TodoRig rig) {
        rig.controller.windowFocusChanged(false);
        rig.controller.windowFocusChanged(true);
        idleFor(1000);
    }

    @Test
    public void job1_offersCopiedNotice() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ClipboardPanel panel = rig.openTodoTab();
            LocalDate day = LocalDate.now().plusDays(3);
            rig.copy(notice(day));
            returnToApp(rig);
            assertEquals(View.VISIBLE, panel.listContainer.getVisibility());
            List<String> offer = texts(panel.listContainer);
            assertTrue(offer.toString(), offer.contains("剪贴板里像是一条通知"));
            assertTrue(offer.toString(), offer.get(1).contains("人工智能前沿"));
            assertTrue(offer.toString(), offer.get(2).contains("14:30 到 16:00 · 扬子津校区图书馆报告厅"));
            click(find(panel.listContainer, "看看"));
            Dialog sheet = topDialog(panel);
            View r = root(sheet);
            EditText title = (EditText) r.findViewWithTag("title");
            assertTrue(title.getText().toString().contains("人工智能前沿"));
            assertNotNull(texts(r).toString(), findOrNull(r, "扬子津校区图书馆报告厅"));
            String time = find(r, "时间").getText().toString();
            System.out.println(texts(r));
        }
    }

    @Test
    public void job2_typesTodoByHand() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ClipboardPanel panel = rig.openTodoTab();
            click(find(panel, "＋  记一条待办"));
            panel.inputField.setText("明天下午3点 交实验报告");
            click(panel.submitButton);
            System.out.println(texts(panel));
            List<UserTodo> todos = panel.reminderStore.getUserTodos();
            assertEquals(1, todos.size());
            UserTodo t = todos.get(0);
            System.out.println(t.title + " " + t.dueAt + " " + t.place + " " + t.leadMinutes);
            assertEquals(at(LocalDate.now().plusDays(1), 15, 0), t.dueAt);
        }
    }

    /** The card row whose name is name (时间, 地点, 到场, 提醒). */
    static View cardRow(View sheet, String name) {
        return (View) find(sheet, name).getParent();
    }

    static android.widget.NumberPicker picker(View root, int index) {
        java.util.ArrayList<android.widget.NumberPicker> out = new java.util.ArrayList<>();
        collectPickers(root, out);
        return out.get(index);
    }

    private static void collectPickers(View v, List<android.widget.NumberPicker> out) {
        if (v instanceof android.widget.NumberPicker) out.add((android.widget.NumberPicker) v);
        else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectPickers(g.getChildAt(i), out);
        }
    }

    @Test
    public void job3_editsDraftAndSaves() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ClipboardPanel panel = rig.openTodoTab();
            rig.copy(notice(LocalDate.now().plusDays(3)));
            click(TodoRig.described(panel, "更多"));
            click(find(root(topDialog(panel)), "识别剪贴板里的通知"));
            View sheet = root(topDialog(panel));
            // time: 明天 09:30
            click(cardRow(sheet, "时间"));
            View pick = root(topDialog(panel));
            click(find(pick, "明天"));
            picker(pick, 1).setValue(9);
            picker(pick, 2).setValue(30);
            click(find(pick, "确定"));
            System.out.println(texts(sheet));
            // place
            click(cardRow(sheet, "地点"));
            View placeSheet = root(topDialog(panel));
            EditText place = (EditText) find(placeSheet, "扬子津校区图书馆报告厅");
            place.setText("文汇楼 101");
            click(find(placeSheet, "确定"));
            // arrival lead
            click(cardRow(sheet, "到场"));
            View prepSheet = root(topDialog(panel));
            picker(prepSheet, 0).setValue(3);
            click(find(prepSheet, "确定"));
            // reminder lead 30 minutes
            click(cardRow(sheet, "提醒"));
            View leadSheet = root(topDialog(panel));
            picker(leadSheet, 2).setValue(30);
            click(find(leadSheet, "确定"));
            System.out.println(texts(sheet));
            click(TodoRig.last(sheet, "加入待办"));
            List<UserTodo> todos = panel.reminderStore.getUserTodos();
            assertEquals(1, todos.size());
            UserTodo t = todos.get(0);
            System.out.println(t.title + " " + t.dueAt + " " + t.place + " " + t.leadMinutes + " " + t.prepMin + " " + rig.app.getSharedPreferences("qa_clean_todo", 0).getAll());
            assertEquals(at(LocalDate.now().plusDays(1), 9, 30), t.dueAt);
            System.out.println(texts(panel));
        }
    }

    static List<String> rowTitles(ClipboardPanel panel) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < panel.todoList.getChildCount(); i++) {
            out.add(((TodoItemView) panel.todoList.getChildAt(i)).todo.title);
        }
        return out;
    }

    static TodoItemView row(ClipboardPanel panel, String title) {
        for (int i = 0; i < panel.todoList.getChildCount(); i++) {
            TodoItemView v = (TodoItemView) panel.todoList.getChildAt(i);
            if (v.todo.title.equals(title)) return v;
        }
        throw new AssertionError("no row " + title + " in " + rowTitles(panel));
    }

    static void swipeLeft(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, x = v.getWidth() - 20f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, 2, x - i * 60, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, 1, x - 300, y, 0));
        idleFor(300);
    }

    @Test
    public void job4_listsMarksDeletesAndEditsRows() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            rig.app.getSharedPreferences("qa_clean_todo", 0).edit().putString("uiStyle", "paper").commit();
            TodoStore store = new TodoStore(rig.app, 1);
            LocalDate today = LocalDate.now();
            store.addUserTodo("开会", at(today.plusDays(1), 9, 0), null, "文汇楼", 0);
            UserTodo exam = store.addUserTodo("体检", at(today.plusDays(1), 8, 0), null, "校医院", 0);
            store.addUserTodo("带伞", 0L, null, "", 0);
            UserTodo form = store.addUserTodo("交表", 0L, null, "", 0);
            store.setTodoDone(form.id, true);
            store.addUserTodo("还书", at(today.minusDays(1), 10, 0), null, "", 0);
            CampusHelper.scheduleTodoAlarms(rig.app);
            ClipboardPanel panel = rig.openTodoTab();
            System.out.println(texts(panel.filterRow));
            assertEquals(List.of("带伞", "交表"), rowTitles(panel));
            click(find(panel.filterRow, "明天 2"));
            assertEquals(List.of("体检", "开会"), rowTitles(panel));
            click(find(panel.filterRow, "已过期 1"));
            assertEquals(List.of("还书"), rowTitles(panel));
            click(find(panel.filterRow, "明天 2"));
            assertEquals(List.of("体检", "开会"), rowTitles(panel));
            org.robolectric.shadows.ShadowAlarmManager alarms = org.robolectric.Shadows.shadowOf(
                    (android.app.AlarmManager) rig.app.getSystemService(android.content.Context.ALARM_SERVICE));
            assertEquals(2, alarms.getScheduledAlarms().size());
            // done, and undone through 撤销
            click(described(row(panel, "体检"), "完成：体检"));
            idleFor(500);
            assertEquals(List.of("开会", "体检"), rowTitles(panel));
            assertTrue(row(panel, "体检").todo.isDone());
            assertEquals("完成了：体检", panel.undoText.getText().toString());
            assertEquals(1, alarms.getScheduledAlarms().size());
            click(panel.undoButton);
            assertEquals(List.of("体检", "开会"), rowTitles(panel));
            assertFalse(row(panel, "体检").todo.isDone());
            assertEquals(2, alarms.getScheduledAlarms().size());
            // swiped away, and back through 撤销
            swipeLeft(row(panel, "开会"));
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
            click(find(timeSheet, "后天"));
            click(last(timeSheet, "确定"));
            System.out.println(texts(panel));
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
            View styles = root(org.robolectric.shadows.ShadowDialog.getLatestDialog());
            click(find(styles, "纸 · 温和"));
            ClipboardPanel paper = rig.activity.pageTodo;
            assertEquals("paper", paper.theme);
            assertEquals(android.graphics.Color.rgb(246, 241, 233), paper.backgroundColor);
            assertEquals(View.VISIBLE, paper.getVisibility());
            assertTrue(paper.active);
            assertFalse(blue.isAttachedToWindow());
            assertEquals(List.of("带伞"), rowTitles(paper));
            System.out.println(texts(paper));
        }
    }
}
