/*
 * Tests of the default reminder lead set from the settings (MainCallback 3): clamped to a week,
 * alarms re-armed.
 */
package app.ui;

import static app.ui.TodoRig.click;
import static app.ui.TodoRig.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solvizo.autologin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import android.widget.NumberPicker;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainCallbackTest {
    @Test
    public void job8_defaultLeadReArmsAlarms() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            long due = System.currentTimeMillis() + 5 * 3600000L;
            UserTodo todo = new TodoStore(rig.app, 1).addUserTodo("答辩", due, null, "", 0);
            CampusHelper.scheduleTodoAlarm(rig.app, todo);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE));
            // Before any change the lead is 10 minutes, so the alarm is set for due minus 600,000
            // ms.
            assertEquals(due - 10 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
            MainActivity main = rig.launch(null);
            click(find(main.tabBar, "我的"));
            assertEquals("提前 10 分钟", main.todoLeadValue.getText().toString());
            click(find(main.pageSettings, "待办默认提前提醒"));
            Dialog sheet = ShadowDialog.getLatestDialog();
            View root = sheet.getWindow().getDecorView();
            click(find(root, "1 小时"));
            click(find(root, "就用这个"));
            assertEquals(60, ReminderPrefs.getDefaultLeadMinutes(rig.app));
            // Still exactly one alarm after re-arming: the new lead replaces the old alarm instead
            // of adding a second one.
            assertEquals(1, alarms.getScheduledAlarms().size());
            // One hour is 60 × 60,000 = 3,600,000 ms before the due time.
            assertEquals(due - 60 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
            assertEquals("提前 1 小时", main.todoLeadValue.getText().toString());
        }
    }

    @Test
    public void defaultLeadIsKeptWithinAWeek() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            // Due nine days ahead, so a lead clamped to seven days still triggers about two days
            // from now.
            long due = System.currentTimeMillis() + 9 * 24 * 3600000L;
            new TodoStore(rig.app, 1).addUserTodo("答辩", due, null, "", 0);
            MainActivity main = rig.launch(null);
            click(find(main.tabBar, "我的"));
            click(find(main.pageSettings, "待办默认提前提醒"));
            View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            List<NumberPicker> pickers = new ArrayList<>();
            // The pickers are collected in view-tree order, and the first one is taken as the day
            // count.
            for (View v : TodoRig.all(root)) if (v instanceof NumberPicker) pickers.add((NumberPicker) v);
            pickers.get(0).setValue(7);
            // Seven days plus the second picker's 5 is more than a week, so the stored lead is
            // expected to be clamped to 10080 minutes (7 × 24 × 60).
            pickers.get(1).setValue(5);
            click(find(root, "就用这个"));
            assertEquals(10080, ReminderPrefs.getDefaultLeadMinutes(rig.app));
            assertEquals("提前 7 天", main.todoLeadValue.getText().toString());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE));
            // The re-armed alarm uses the clamped lead: due minus 10080 × 60,000 = 604,800,000 ms.
            assertEquals(due - 10080 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        }
    }
}
