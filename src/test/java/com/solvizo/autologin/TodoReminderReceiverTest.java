/*
 * Tests of the todo reminder: posted at due − lead, merged when several are due together, nothing
 * for done, muted or fired ones.
 */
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
import android.app.Application;

@RunWith(RobolectricTestRunner.class)
public class TodoReminderReceiverTest {
    /**
     * Shadow of the app's AlarmManager, through which the test reads and fires the scheduled
     * alarms.
     */
    static ShadowAlarmManager alarms(Context c) {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowNotificationManager notes(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void job5_remindsAtDueMinusLead() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            // Granted first so that posting the reminder is not refused for lack of
            // POST_NOTIFICATIONS.
            shadowOf((Application) rig.app).grantPermissions("android.permission.POST_NOTIFICATIONS");
            // Due in 10 minutes and a moment, with the default lead of 10 minutes: the alarm is due now.
            TodoStore store = new TodoStore(rig.app, 1);
            store.getUserTodos();
            long due = System.currentTimeMillis() + 10 * 60000L + 900L;
            UserTodo todo = store.addUserTodo("交实验报告", due, null, "", 0);
            CampusHelper.scheduleTodoAlarm(rig.app, todo);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms(rig.app).peekNextScheduledAlarm();
            // With a null lead the default of 10 minutes applies, so the trigger is 600,000 ms
            // before due, about 900 ms after scheduling.
            assertEquals(due - 10 * 60000L, alarm.triggerAtTime);
            alarms(rig.app).fireAlarm(alarm);
            TodoRig.idle();
            List<Notification> posted = notes(rig.app).getAllNotifications();
            assertEquals(1, posted.size());
            Notification n = posted.get(0);
            assertEquals("todo_reminders_v2", n.getChannelId());
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("交实验报告  "));
            assertEquals("到时间了，点开看看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The tap intent, launched through the rig, must open MainActivity with currentPage 1.
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            MainActivity main = rig.launch(open);
            assertEquals(1, main.currentPage);
        }
    }

    static Intent alarmFor(Context c, UserTodo todo) {
        return new Intent(c, TodoReminderReceiver.class).putExtra("id", todo.id).putExtra("title", todo.title);
    }

    @Test
    public void mergesRemindersDueTogetherAndSkipsDoneMutedAndFired() throws Exception {
        try (TodoRig rig = TodoRig.start()) {
            shadowOf((Application) rig.app).grantPermissions("android.permission.POST_NOTIFICATIONS");
            TodoStore store = new TodoStore(rig.app, 1);
            store.getUserTodos();
            long now = System.currentTimeMillis();
            // two reminders due now (within a minute of each other), one due later
            UserTodo a = store.addUserTodo("班会", now + 10 * 60000L + 900L, null, "", 0);
            UserTodo b = store.addUserTodo("交表", now + 5 * 60000L - 30000L, 5, "", 0);
            UserTodo later = store.addUserTodo("体检", now + 3 * 3600000L, null, "", 0);
            for (UserTodo t : new UserTodo[]{a, b, later}) CampusHelper.scheduleTodoAlarm(rig.app, t);
            assertEquals(2, alarms(rig.app).getScheduledAlarms().size());
            // peekNextScheduledAlarm returns the earliest alarm; firing it must yield one
            // notification that covers both a and b.
            alarms(rig.app).fireAlarm(alarms(rig.app).peekNextScheduledAlarm());
            TodoRig.idle();
            List<Notification> posted = notes(rig.app).getAllNotifications();
            assertEquals(1, posted.size());
            Notification n = posted.get(0);
            assertEquals("2 件事到时间了", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            String body = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
            assertTrue(body, body.startsWith("· 交表  ") && body.contains("\n· 班会  "));
            // both count as fired: a second delivery posts nothing, and nothing is re-armed for them
            ((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            new TodoReminderReceiver().onReceive(rig.app, alarmFor(rig.app, b));
            CampusHelper.scheduleTodoAlarms(rig.app);
            assertEquals(1, alarms(rig.app).getScheduledAlarms().size());
            // done and muted todos post nothing
            long soon = System.currentTimeMillis() + 10 * 60000L + 900L;
            UserTodo done = store.addUserTodo("已做完", soon, null, "", 0);
            store.setTodoDone(done.id, true);
            UserTodo muted = store.addUserTodo("不提醒的", soon, null, "", 0);
            rig.app.getSharedPreferences("qa_clean_todo", 0).edit().putBoolean("muted:" + muted.id, true).commit();
            new TodoReminderReceiver().onReceive(rig.app, alarmFor(rig.app, done));
            new TodoReminderReceiver().onReceive(rig.app, alarmFor(rig.app, muted));
            assertEquals(0, notes(rig.app).getAllNotifications().size());
        }
    }
}
