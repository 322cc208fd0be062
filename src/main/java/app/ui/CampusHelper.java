/*
 * The app's shared static helpers, one section per part of the app: campus-network login, status
 * widgets and alerts; the timetable store and WebVPN addresses; todo alarms; the app backend.
 * It is also the base of the timetable load results (CachedCourseSource, FailedResult, AppState).
 */
package app.ui;

import android.content.SharedPreferences;

public class CampusHelper {
    /** The "yzu_server" preferences, opened by MainActivity and LoginMonitorService. */
    public static SharedPreferences prefs;

    // ==== campus-network login, status widgets and alerts ====

    // ==== timetable and WebVPN ====

    // ==== todo alarms ====

    /**
     * Whether the reminder of this todo is switched off ("muted:" + id in the todo preferences,
     * written when the todo is saved: whole-day and untimed todos are muted, and 不提醒 mutes).
     */
    public static boolean isTodoMuted(android.content.Context context, String id) {
        return context.getSharedPreferences("qa_clean_todo", 0).getBoolean("muted:" + id, false);
    }

    /** The broadcast that TodoReminderReceiver gets for one todo; its request code is the id's hash. */
    private static android.app.PendingIntent todoAlarmIntent(android.content.Context context, UserTodo todo) {
        android.content.Intent intent = new android.content.Intent(context, com.solvizo.autologin.TodoReminderReceiver.class)
                .putExtra("id", todo.id)
                .putExtra("title", todo.title);
        return android.app.PendingIntent.getBroadcast(context, todo.id.hashCode(), intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Arms the reminder of one todo at its due time less the lead (its own lead, else the default
     * from ReminderPrefs) and records that moment as "alarmAt:" + id. A done, untimed or muted
     * todo, one whose reminder for this due time has already fired ("firedDue:" + id), and one
     * whose reminder time has passed get no alarm, and any armed one is cancelled.
     */
    public static void scheduleTodoAlarm(android.content.Context context, UserTodo todo) {
        android.content.Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = app.getSharedPreferences("qa_clean_todo", 0);
        long at = todo.reminderTime(ReminderPrefs.getDefaultLeadMinutes(app));
        if (todo.isDone() || !todo.hasDueTime() || isTodoMuted(app, todo.id)
                || sp.getLong("firedDue:" + todo.id, 0L) == todo.dueAt || at <= System.currentTimeMillis()) {
            cancelTodoAlarm(app, todo);
            return;
        }
        sp.edit().putLong("alarmAt:" + todo.id, at).apply();
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        android.app.PendingIntent pending = todoAlarmIntent(app, todo);
        try {
            if (android.os.Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pending);
            } else {
                alarmManager.setAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pending);
            }
        } catch (SecurityException e) {
            // Exact alarms were withdrawn in between: an inexact alarm still reminds.
            alarmManager.setAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pending);
        }
    }

    /** Cancels the armed reminder of this todo and forgets its alarm time. */
    public static void cancelTodoAlarm(android.content.Context context, UserTodo todo) {
        android.content.Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(todoAlarmIntent(app, todo));
        }
        app.getSharedPreferences("qa_clean_todo", 0).edit().remove("alarmAt:" + todo.id).apply();
    }

    /**
     * Re-arms the reminders of all todos, as after a reboot or a change of the default lead:
     * open timed todos get their alarm again, the others lose theirs.
     */
    public static void scheduleTodoAlarms(android.content.Context context) {
        java.util.List todos = new TodoStore(context, 0).getUserTodos();
        for (Object item : todos) {
            UserTodo todo = (UserTodo) item;
            if (todo.isDone() || !todo.hasDueTime()) {
                cancelTodoAlarm(context, todo);
            } else {
                scheduleTodoAlarm(context, todo);
            }
        }
    }


    // ==== app backend ====

}
