package com.solvizo.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.ui.CampusHelper;
import app.ui.TodoRig;
import app.ui.TodoStore;
import app.ui.UserTodo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TodoReminderReceiverTest {
    static ShadowAlarmManager alarms(Context c) {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowNotificationManager notes(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void job5_remindsAtDueMinusLead() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            shadowOf((android.app.Application) rig.app).grantPermissions("android.permission.POST_NOTIFICATIONS");
            // Due in 10 minutes and a moment, with the default lead of 10 minutes: the alarm is due now.
            TodoStore store = new TodoStore(rig.app, 1);
            store.getUserTodos();
            long due = System.currentTimeMillis() + 10 * 60000L + 900L;
            UserTodo todo = store.addUserTodo("交实验报告", due, null, "", 0);
            CampusHelper.scheduleTodoAlarm(rig.app, todo);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms(rig.app).peekNextScheduledAlarm();
            assertEquals(due - 10 * 60000L, alarm.triggerAtTime);
            alarms(rig.app).fireAlarm(alarm);
            TodoRig.idle();
            List<Notification> posted = notes(rig.app).getAllNotifications();
            assertEquals(1, posted.size());
            Notification n = posted.get(0);
            assertEquals("todo_reminders_v2", n.getChannelId());
            System.out.println(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("交实验报告  "));
            assertEquals("到时间了，点开看看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            MainActivity main = rig.launch(open);
            assertEquals(1, main.currentPage);
        }
    }
}
