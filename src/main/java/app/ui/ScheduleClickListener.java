package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvizo.autologin.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import tasks.ActivityTask;
import util.Strings;

public final class ScheduleClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; every value other than 0 and 1 runs the import branch.
     */
    public final int mode;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;
    public final Object quinary;

    public ScheduleClickListener(Object primary, Object secondary, Object tertiary, Object quaternary, Object quinary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.quinary = quinary;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Object quinary = this.quinary;
        Object quaternary = this.quaternary;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (mode) {
            case 0:
                TextView textView = (TextView) primary;
                TimetableView timetableView = (TimetableView) secondary;
                Ref.IntRef year = (Ref.IntRef) tertiary;
                Ref.IntRef month = (Ref.IntRef) quaternary;
                Ref.IntRef day = (Ref.IntRef) quinary;
                Calendar calendar = Calendar.getInstance();
                // month.element goes straight to Calendar.set, so it must be a zero-based Calendar
                // month. Hour, minute and second are zeroed here, and milliseconds on the next
                // line, so the stored value is midnight.
                calendar.set(year.element, month.element, day.element, 0, 0, 0);
                calendar.set(14, 0);
                // Move the picked date back to the Monday of its week
                int dayOfWeek = calendar.get(7);
                // Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7. A Wednesday (4) moves by
                // 2 - 4 = -2 days, while a Sunday moves back 6 days to the Monday before it.
                calendar.add(5, dayOfWeek == 1 ? -6 : 2 - dayOfWeek);
                Context context = textView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                long timeInMillis = calendar.getTimeInMillis();
                SharedPreferences sharedPreferences = context.getSharedPreferences("school_stage", 0);
                SharedPreferences sharedPreferences2 = context.getSharedPreferences("course_first_week", 0);
                // Stage 1 writes the monday_ug key, and any other stage, including a missing
                // value, writes monday_yjs, so each stage keeps its own start date.
                boolean isUndergraduate = sharedPreferences.getInt("stage", 0) == 1;
                String key;
                if (isUndergraduate) {
                    key = "monday_ug";
                } else {
                    key = "monday_yjs";
                }
                sharedPreferences2.edit().putLong(key, timeInMillis).apply();
                timetableView.initialized = true;
                int currentWeek = timetableView.currentWeek();
                // A non-positive week number leaves the displayed week unchanged and drops the
                // week from the toast text.
                if (currentWeek > 0) {
                    timetableView.week = currentWeek;
                }
                timetableView.dismissSheet();
                timetableView.refreshAll();
                String message;
                if (currentWeek > 0) {
                    message = "开学日期：" + new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(calendar.getTimeInMillis())) + "，本周是第 " + currentWeek + " 周";
                } else {
                    message = Strings.concat("开学日期：", new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(calendar.getTimeInMillis())));
                }
                Toast.makeText(textView.getContext(), message, 1).show();
                return;
            case 1:
                TextView textView2 = (TextView) primary;
                TextView textView3 = (TextView) secondary;
                final LinearLayout linearLayout = (LinearLayout) tertiary;
                final MainActivity mainActivity = (MainActivity) quaternary;
                final UserTodo userTodo = (UserTodo) quinary;
                int color = MainActivity.accentColor;
                // Disabling the check button first stops a second tap from posting another delayed
                // task.
                textView2.setEnabled(false);
                textView2.setText("✓");
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(1);
                gradientDrawable.setColor(-15681151);
                textView2.setBackground(gradientDrawable);
                // Flag 16 is Paint.STRIKE_THRU_TEXT_FLAG; OR-ing it in strikes through the title
                // while keeping its other paint flags.
                textView3.setPaintFlags(textView3.getPaintFlags() | 16);
                textView3.setTextColor(-15681151);
                // The row is handed to ActivityTask after 680 ms, leaving the check mark and
                // strike-through visible during that delay.
                linearLayout.postDelayed(new ActivityTask(linearLayout, mainActivity, userTodo, 5), 680L);
                return;
            default:
                ArrayList arrayList = (ArrayList) primary;
                final Function0 task = (Function0) secondary;
                final ClipboardPanel campusHelperPanel = (ClipboardPanel) tertiary;
                ArrayList arrayList2 = (ArrayList) quaternary;
                List list = (List) quinary;
                // arrayList, arrayList2 and list are read by the same index. arrayList2 must hold
                // a Boolean for every entry or get throws. list may be shorter, because getOrNull
                // then falls back to the entry itself.
                int size = arrayList.size();
                int added = 0;
                int index = 0;
                int position = 0;
                while (position < size) {
                    Object item = arrayList.get(position);
                    position++;
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    EventDraft courseEntry = (EventDraft) item;
                    if (((Boolean) arrayList2.get(index)).booleanValue()) {
                        TodoStore todoStore = campusHelperPanel.reminderStore;
                        SharedPreferences prefs = campusHelperPanel.prefs;
                        String title = courseEntry.title;
                        boolean done = courseEntry.reminderMuted;
                        long time = courseEntry.dueAt;
                        UserTodo todo = todoStore.addUserTodo(title, time, courseEntry.reminderOverride, courseEntry.place, courseEntry.prepMin);
                        // addUserTodo may return null; such entries are skipped and not counted in
                        // added.
                        if (todo != null) {
                            String id = todo.id;
                            added++;
                            EventDraft source = (EventDraft) CollectionsKt.getOrNull(list, index);
                            if (source == null) {
                                source = courseEntry;
                            }
                            campusHelperPanel.importLog.recordTodoSample(source.raw, source.title, source.dueAt, courseEntry.title, courseEntry.dueAt, false, todo.id);
                            prefs.edit().putString(Strings.concat("day:", id), campusHelperPanel.millisToDate(time).toString())
                                    .putString(Strings.concat("note:", id), courseEntry.raw).apply();
                            boolean allDay = courseEntry.dateOnly;
                            SharedPreferences.Editor editor = prefs.edit();
                            String mutedKey = Strings.concat("muted:", id);
                            boolean muted;
                            if (!allDay && !done && time != 0L) {
                                muted = false;
                            } else {
                                muted = true;
                            }
                            editor.putBoolean(mutedKey, muted).putLong(Strings.concat("endAt:", id), courseEntry.endAt)
                                    .putBoolean("allDay:" + id, allDay).apply();
                            // Scheduling needs a strictly positive time, so a negative time is
                            // left unmuted by the check above yet gets no alarm.
                            if (!allDay && !done && time > 0L) {
                                Context context2 = campusHelperPanel.getContext();
                                Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
                                CampusHelper.scheduleTodoAlarm(context2, todo);
                            }
                        }
                    }
                    index = nextIndex;
                }
                // task runs once after the whole loop and before render, whether or not anything
                // was added.
                task.invoke();
                campusHelperPanel.render();
                // With added at 0 the bar reads 什么都没加; otherwise Strings.wrapInt builds the count
                // text, and null is passed as the bar's second argument.
                campusHelperPanel.showUndoBar("" + (added > 0 ? Strings.wrapInt(added, "已加入 ", " 件") : "什么都没加"), null);
                return;
        }
    }
}
