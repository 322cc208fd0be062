/*
 * Tests that the todo alarms are armed again after a reboot.
 */
package com.solvizo.autologin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import app.ui.TodoRig;
import app.ui.TodoStore;
import app.ui.UserTodo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TodoBootReceiverTest {
    @Test
    public void job6_rearmsAlarmsAfterReboot() throws Exception {
        // The rig is opened in try-with-resources, so it is closed even when an assertion fails.
        try (TodoRig rig = TodoRig.start()) {
            long hour = 3600000L, now = System.currentTimeMillis();
            TodoStore store = new TodoStore(rig.app, 1);
            UserTodo open = store.addUserTodo("答辩", now + 5 * hour, 30, "", 0);
            UserTodo done = store.addUserTodo("交表", now + 6 * hour, null, "", 0);
            store.setTodoDone(done.id, true);
            store.addUserTodo("带伞", 0L, null, "", 0);
            UserTodo muted = store.addUserTodo("看展", now + 7 * hour, null, "", 0);
            rig.app.getSharedPreferences("qa_clean_todo", 0).edit().putBoolean("muted:" + muted.id, true).commit();
            store.addUserTodo("过去的", now - hour, null, "", 0);
            // Alarms do not survive a reboot: none are set until BOOT_COMPLETED arrives.
            ShadowAlarmManager alarms = shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE));
            assertEquals(0, alarms.getScheduledAlarms().size());
            rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(rig.app.getPackageName()));
            TodoRig.idle();
            List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
            assertEquals(1, set.size());
            // The trigger is due minus lead: 30 minutes is 1,800,000 ms before open.dueAt.
            assertEquals(open.dueAt - 30 * 60000L, set.get(0).triggerAtTime);
            assertEquals(open.id, shadowOf(set.get(0).operation).getSavedIntent().getStringExtra("id"));
        }
    }
}
