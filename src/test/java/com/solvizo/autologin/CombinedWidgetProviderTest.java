/*
 * Tests of the todo widgets: today's open timed todos with their colours, the empty case, and
 * following the panel's changes.
 */
package com.solvizo.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import app.ui.CampusHelper;
import app.ui.TodoRig;
import app.ui.TodoStore;

import com.solvizo.autologin.official.R;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import app.ui.ClipboardPanel;
import java.lang.reflect.Field;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CombinedWidgetProviderTest {
    /**
     * Reads a widget label as plain text from the view Robolectric inflated for the widget; the id
     * must name a TextView, or the cast throws.
     */
    static String text(View w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    /**
     * Returns the label's current text colour as an ARGB int, so the tests can compare it with
     * ARGB literals.
     */
    static int color(View w, int id) {
        return ((TextView) w.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Places a widget of this provider as the launcher does. Robolectric's createWidget leaves the
     * widget's provider info empty, which a device never does; it is filled in here before the
     * first update, so the app can tell its widgets apart.
     */
    static int place(ShadowAppWidgetManager widgets, Class<? extends AppWidgetProvider> cls, int layout) throws Exception {
        // The returned id keys the widget in the shadow's private widgetInfos map, which the
        // reflection below edits in place.
        int id = widgets.createWidget(cls, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.solvizo.autologin", cls.getName());
        info.initialLayout = layout;
        // This relies on Robolectric's private field names 'widgetInfos' and 'info'; if either is
        // renamed, getDeclaredField throws NoSuchFieldException and every test that places a
        // widget fails.
        Field infos = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        infos.setAccessible(true);
        Object widget = ((Map<?, ?>) infos.get(widgets)).get(id);
        Field f = widget.getClass().getDeclaredField("info");
        f.setAccessible(true);
        f.set(widget, info);
        // The first update is sent by hand after the info is set, so the provider's first drawing
        // already sees its own ComponentName and layout.
        widgets.getAppWidgetProviderFor(id).onUpdate(RuntimeEnvironment.getApplication(),
                AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()), new int[]{id});
        return id;
    }

    @Test
    public void job7_widgetsShowTodaysTodos() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(rig.app));
            int card = place(widgets, CombinedWidgetProvider.class, R.layout.widget_todo_glass);
            View view = widgets.getViewFor(card);
            assertEquals("尚未配置", text(view, R.id.widget_title));
            assertEquals("今天没有待办 · 点一下记一条", text(view, R.id.widget_todo_more));
            assertEquals("点一下就能记一条", text(view, R.id.widget_todo2_text));

            // Times a little before and after now, kept inside today whatever the hour.
            long now = System.currentTimeMillis();
            LocalDate today = LocalDate.now();
            long dayStart = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long dayEnd = today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long step = Math.min(60000L, Math.min((now - dayStart) / 2, (dayEnd - now) / 3));
            TodoStore store = new TodoStore(rig.app, 1);
            store.addUserTodo("开会", now + step, null, "", 0);
            store.addUserTodo("还书", now - step, null, "", 0);
            store.addUserTodo("交表", now + 2 * step, null, "", 0);
            store.setTodoDone(store.addUserTodo("已做完", now + step, null, "", 0).id, true);
            store.addUserTodo("没定时间", 0L, null, "", 0);
            store.addUserTodo("明天的", dayEnd + 9 * 3600000L, null, "", 0);
            // The store is written directly rather than through the panel, so the widgets are
            // redrawn by this call before their views are read again.
            CampusHelper.refreshAllWidgets(rig.app);
            view = widgets.getViewFor(card);
            assertTrue(text(view, R.id.widget_todo1_text).endsWith(" 还书"));
            assertEquals(0xFFFF8A80, color(view, R.id.widget_todo1_text));
            assertTrue(text(view, R.id.widget_todo2_text).endsWith(" 开会"));
            assertEquals(0xFFFFD08A, color(view, R.id.widget_todo2_text));
            assertEquals("今天还有 3 件", text(view, R.id.widget_todo_more));

            int line = place(widgets, CombinedWidgetProviderLine.class, R.layout.widget_todo_glass_line);
            View bar = widgets.getViewFor(line);
            assertTrue(text(bar, R.id.widget_detail).endsWith(" 还书"));
            assertEquals(0xFFFF8A80, color(bar, R.id.widget_detail));
            assertEquals("去配置", text(bar, R.id.widget_action_text));
        }
    }

    @Test
    public void widgetsFollowEveryChangeMadeInThePanel() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(rig.app));
            int card = place(widgets, CombinedWidgetProvider.class, R.layout.widget_todo_glass);
            ClipboardPanel panel = rig.openTodoTab();
            // The add form is opened by finding the button by its label text.
            TodoRig.click(TodoRig.find(panel, "＋  记一条待办"));
            panel.inputField.setText("今天12:00 交报告");
            TodoRig.click(panel.submitButton);
            // The day word typed into the input is consumed when the time is parsed; the widget
            // line is the time, a space, then the title.
            assertEquals("12:00 交报告", text(widgets.getViewFor(card), R.id.widget_todo1_text));
            // 撤销 takes it off the widget again
            TodoRig.click(panel.undoButton);
            assertEquals("今天没有待办 · 点一下记一条", text(widgets.getViewFor(card), R.id.widget_todo_more));
            // several events added at once
            rig.copy("今日安排：\n1. 今天 8:00 参加晨跑 东操场\n2. 今天 20:00 开班会 文汇楼");
            rig.controller.windowFocusChanged(false);
            rig.controller.windowFocusChanged(true);
            TodoRig.idleFor(1000);
            TodoRig.click(TodoRig.find(panel.suggestionBox, "看看"));
            // The confirm button lives in the topmost dialog opened from the panel, not in the
            // panel itself.
            TodoRig.click(TodoRig.find(TodoRig.root(TodoRig.topDialog(panel)), "加入选中的"));
            assertEquals("已加入 2 件", panel.undoText.getText().toString());
            // Both parsed events are counted, whether or not their hour has already passed today.
            assertEquals("今天还有 2 件", text(widgets.getViewFor(card), R.id.widget_todo_more));
        }
    }
}
