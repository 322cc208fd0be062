package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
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
        switch (mode) {
            case 0:
                TextView confirmButton = (TextView) primary;
                TimetableView timetable = (TimetableView) secondary;
                Ref.IntRef year = (Ref.IntRef) tertiary;
                Ref.IntRef month = (Ref.IntRef) quaternary;
                Ref.IntRef day = (Ref.IntRef) quinary;
                Calendar calendar = Calendar.getInstance();
                // month.element goes straight to Calendar.set, so it must be a zero-based Calendar
                // month. Hour, minute and second are zeroed here, and milliseconds on the next
                // line, so the stored value is midnight.
                calendar.set(year.element, month.element, day.element, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Move the picked date back to the Monday of its week
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7. A Wednesday (4) moves by
                // 2 - 4 = -2 days, while a Sunday moves back 6 days to the Monday before it.
                calendar.add(Calendar.DATE, dayOfWeek == 1 ? -6 : 2 - dayOfWeek);
                Context context = confirmButton.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                long monday = calendar.getTimeInMillis();
                SharedPreferences stagePrefs = context.getSharedPreferences("school_stage", 0);
                SharedPreferences firstWeekPrefs = context.getSharedPreferences("course_first_week", 0);
                // Stage 1 writes the monday_ug key, and any other stage, including a missing
                // value, writes monday_yjs, so each stage keeps its own start date.
                boolean isUndergraduate = stagePrefs.getInt("stage", 0) == 1;
                String key;
                if (isUndergraduate) {
                    key = "monday_ug";
                } else {
                    key = "monday_yjs";
                }
                firstWeekPrefs.edit().putLong(key, monday).apply();
                timetable.initialized = true;
                int currentWeek = timetable.currentWeek();
                // A non-positive week number leaves the displayed week unchanged and drops the
                // week from the toast text.
                if (currentWeek > 0) {
                    timetable.week = currentWeek;
                }
                timetable.dismissSheet();
                timetable.refreshAll();
                String message;
                if (currentWeek > 0) {
                    message = "开学日期：" + new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(calendar.getTimeInMillis())) + "，本周是第 " + currentWeek + " 周";
                } else {
                    message = Strings.concat("开学日期：", new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(calendar.getTimeInMillis())));
                }
                Toast.makeText(confirmButton.getContext(), message, Toast.LENGTH_LONG).show();
                return;
            case 1:
                TextView checkButton = (TextView) primary;
                TextView titleView = (TextView) secondary;
                final LinearLayout row = (LinearLayout) tertiary;
                final MainActivity mainActivity = (MainActivity) quaternary;
                final UserTodo userTodo = (UserTodo) quinary;
                // Disabling the check button first stops a second tap from posting another delayed
                // task.
                checkButton.setEnabled(false);
                checkButton.setText("✓");
                GradientDrawable checkedBackground = new GradientDrawable();
                checkedBackground.setShape(GradientDrawable.OVAL);
                checkedBackground.setColor(-15681151);
                checkButton.setBackground(checkedBackground);
                // OR-ing the flag in strikes through the title while keeping its other paint flags.
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                titleView.setTextColor(-15681151);
                // The row is handed to ActivityTask after 680 ms, leaving the check mark and
                // strike-through visible during that delay.
                row.postDelayed(new ActivityTask(row, mainActivity, userTodo, 5), 680L);
                return;
            default:
                ArrayList drafts = (ArrayList) primary;
                final Function0 task = (Function0) secondary;
                final ClipboardPanel panel = (ClipboardPanel) tertiary;
                ArrayList checked = (ArrayList) quaternary;
                List originals = (List) quinary;
                // drafts, checked and originals are read by the same index. checked must hold
                // a Boolean for every entry or get throws. originals may be shorter, because getOrNull
                // then falls back to the entry itself.
                int size = drafts.size();
                int added = 0;
                int index = 0;
                int position = 0;
                while (position < size) {
                    Object item = drafts.get(position);
                    position++;
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    EventDraft draft = (EventDraft) item;
                    if (((Boolean) checked.get(index)).booleanValue()) {
                        TodoStore todoStore = panel.reminderStore;
                        SharedPreferences prefs = panel.prefs;
                        String title = draft.title;
                        boolean reminderMuted = draft.reminderMuted;
                        long dueAt = draft.dueAt;
                        UserTodo todo = todoStore.addUserTodo(title, dueAt, draft.reminderOverride, draft.place, draft.prepMin);
                        // addUserTodo may return null; such entries are skipped and not counted in
                        // added.
                        if (todo != null) {
                            String id = todo.id;
                            added++;
                            EventDraft source = (EventDraft) CollectionsKt.getOrNull(originals, index);
                            if (source == null) {
                                source = draft;
                            }
                            panel.importLog.recordTodoSample(source.raw, source.title, source.dueAt, draft.title, draft.dueAt, false, todo.id);
                            prefs.edit().putString(Strings.concat("day:", id), panel.millisToDate(dueAt).toString())
                                    .putString(Strings.concat("note:", id), draft.raw).apply();
                            boolean allDay = draft.dateOnly;
                            SharedPreferences.Editor editor = prefs.edit();
                            String mutedKey = Strings.concat("muted:", id);
                            boolean muted;
                            if (!allDay && !reminderMuted && dueAt != 0L) {
                                muted = false;
                            } else {
                                muted = true;
                            }
                            editor.putBoolean(mutedKey, muted).putLong(Strings.concat("endAt:", id), draft.endAt)
                                    .putBoolean("allDay:" + id, allDay).apply();
                            // Scheduling needs a strictly positive dueAt, so a negative dueAt is
                            // left unmuted by the check above yet gets no alarm.
                            if (!allDay && !reminderMuted && dueAt > 0L) {
                                Context panelContext = panel.getContext();
                                Intrinsics.checkNotNullExpressionValue(panelContext, "getContext(...)");
                                CampusHelper.scheduleTodoAlarm(panelContext, todo);
                            }
                        }
                    }
                    index = nextIndex;
                }
                // task runs once after the whole loop and before render, whether or not anything
                // was added.
                task.invoke();
                panel.render();
                // With added at 0 the bar reads 什么都没加; otherwise Strings.wrapInt builds the count
                // text, and null is passed as the bar's second argument.
                panel.showUndoBar("" + (added > 0 ? Strings.wrapInt(added, "已加入 ", " 件") : "什么都没加"), null);
                return;
        }
    }
}
