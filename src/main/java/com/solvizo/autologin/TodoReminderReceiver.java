package com.solvizo.autologin;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solvizo.autologin.official.R;

import util.Strings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.Intrinsics;

import app.text.LinePrefixTransform;

import androidx.core.app.NotificationCompat.BigTextStyle;

import app.ui.CampusHelper;
import app.ui.DateTextFormatter;
import app.ui.ReminderPrefs;
import app.ui.TodoStore;
import app.ui.UserTodo;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办 Alarm 触发入口。
 *
 * 收到触发后重算当前未完成且有截止时间的待办，只有当前 Alarm 对应的待办真的到达提醒时间才通知；
 * 提醒时间相差不超过一分钟且已到时的待办合并为一条通知。
 */
public final class TodoReminderReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String triggeredId = intent.getStringExtra("id");
        if (triggeredId == null) return;

        int leadMinutes = ReminderPrefs.getDefaultLeadMinutes(context);
        List<UserTodo> todos;
        try {
            TodoStore todoStore = new TodoStore(context, 2);
            todos = new ArrayList<>();
            for (UserTodo todo : todoStore.getUserTodos()) {
                if (!todo.isDone() && todo.hasDueTime()) {
                    todos.add(todo);
                }
            }
        } catch (Throwable e) {
            todos = CollectionsKt.emptyList();
        }
        UserTodo triggered = null;
        for (UserTodo todo : todos) {
            if (Intrinsics.areEqual(todo.id, triggeredId)) {
                triggered = todo;
                break;
            }
        }
        SharedPreferences sp = context.getSharedPreferences("qa_clean_todo",
                Context.MODE_PRIVATE);
        boolean triggeredHushed = CampusHelper.isTodoMuted(context, triggeredId);
        long triggeredDismissedFor = sp.getLong(
                "firedDue:" + triggeredId, 0L);
        if (triggered == null || triggered.isDone() || !triggered.hasDueTime()
                || triggeredHushed || triggeredDismissedFor == triggered.dueAt) {
            return;
        }
        long now = System.currentTimeMillis();
        // A stored alarm time overrides the computed one; the 1000 ms slack tolerates an alarm
        // delivered slightly early, while anything later means this alarm is stale.
        long storedAlarmAt = sp.getLong("alarmAt:" + triggeredId,
                triggered.reminderTime(leadMinutes));
        if (storedAlarmAt > now + 1000L) {
            return;
        }
        List<UserTodo> due = new ArrayList<>();
        for (UserTodo todo : todos) {
            String id = todo.id;
            boolean hushed = CampusHelper.isTodoMuted(context, id);
            long dismissedFor = sp.getLong("firedDue:" + id, 0L);
            if (todo.isDone() || !todo.hasDueTime() || hushed
                    || dismissedFor == todo.dueAt) {
                continue;
            }
            long alarmAt = sp.getLong("alarmAt:" + id,
                    todo.reminderTime(leadMinutes));
            if (alarmAt > 0L && alarmAt <= now + 1000L
                    && Math.abs(alarmAt - storedAlarmAt) <= 60000L) {
                due.add(todo);
            }
        }
        if (due.isEmpty()) {
            due.add(triggered);
        }
        SharedPreferences.Editor editor = sp.edit();
        for (UserTodo todo : due) {
            editor.putLong("firedDue:" + todo.id, todo.dueAt)
                    .remove("alarmAt:" + todo.id);
        }
        editor.apply();
        for (UserTodo todo : due) {
            if (!Intrinsics.areEqual(todo.id, triggeredId)) {
                CampusHelper.cancelTodoAlarm(context, todo);
            }
        }

        List<String> reminderTitles = new ArrayList<>(due.size());
        for (UserTodo todo : due) {
            reminderTitles.add(todo.title + "  " + DateTextFormatter.formatDayTimeNow(todo.dueAt));
        }
        android.app.NotificationManager manager =
                context.getSystemService(android.app.NotificationManager.class);
        if (manager != null) {
            manager.deleteNotificationChannel("todo_reminders");
            android.app.NotificationChannel channel =
                    new android.app.NotificationChannel("todo_reminders_v2",
                    "待办提醒", android.app.NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("待办到时间前提醒你，锁屏也会显示");
            channel.setLockscreenVisibility(
                    android.app.Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        // From API 33, posting needs the POST_NOTIFICATIONS permission; without it the method
        // stops after saving the state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        boolean notificationsEnabled;
        try {
            notificationsEnabled = NotificationManagerCompat.from(
                    context).areNotificationsEnabled();
        } catch (Throwable e) {
            notificationsEnabled = false;
        }
        if (!notificationsEnabled) {
            return;
        }
        NotificationManagerCompat notifyManager = NotificationManagerCompat.from(context);
        boolean single = reminderTitles.size() == 1;
        String headline = single ? CollectionsKt.first(reminderTitles)
                : Strings.formatCount(
                        reminderTitles.size(), " 件事到时间了");
        String body = single ? "到时间了，点开看看" : CollectionsKt.joinToString(
                reminderTitles,
                "\n",
                "", "", -1, "...",
                new LinePrefixTransform(17)
        );
        int notificationId = 1099;
        int requestCode = 20261025;
        if (single) {
            String joinedTitle = CollectionsKt.first(reminderTitles);
            // The mask keeps the id non-negative: a hash of 0x12345 gives 1000 + 0x2345 = 10045,
            // within 1000 to 66535, so different single reminders seldom replace each other. A
            // merged reminder always uses 1099 and replaces the previous one.
            notificationId = 1000 + (joinedTitle.hashCode() & 0xFFFF);
            requestCode = joinedTitle.hashCode();
        }
        Intent open = new Intent(context, com.solvizo.autologin.MainActivity.class);
        open.putExtra("open_todo", true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "todo_reminders_v2");
        builder.setSmallIcon(R.drawable.ic_stat_signal);
        builder.setContentTitle(headline);
        builder.setContentText(body);
        BigTextStyle style = new BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);
        builder.setPriority(android.app.Notification.PRIORITY_HIGH);
        builder.setCategory(android.app.Notification.CATEGORY_REMINDER);
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        android.app.Notification notification = builder.build();
        try {
            notifyManager.notify(notificationId, notification);
        } catch (Throwable ignored) {
            // 通知被系统拒绝或渠道异常时忽略，不能让广播接收器崩溃。
        }
    }

}
