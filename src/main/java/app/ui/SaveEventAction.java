package app.ui;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SaveEventAction implements Function0 {
    public final boolean allDay;
    public final long endAt;
    public final boolean muted;
    public final UserTodo todo;
    public final String day;
    public final ClipboardPanel panel;

    public SaveEventAction(ClipboardPanel panel, UserTodo todo, String day, long endAt, boolean allDay, boolean muted) {
        this.panel = panel;
        this.todo = todo;
        this.day = day;
        this.endAt = endAt;
        this.allDay = allDay;
        this.muted = muted;
    }

    @Override
    public final Object invoke() {
        this.panel.reminderStore.insertTodo(this.todo);
        this.panel.prefs.edit().putString("day:" + this.todo.id, this.day).putLong("endAt:" + this.todo.id, this.endAt).putBoolean("allDay:" + this.todo.id, this.allDay).putBoolean("muted:" + this.todo.id, this.muted).apply();
        ClipboardPanel panel = this.panel;
        Context context = panel.getContext();
        // Throws when the panel has no context, which happens before alarms are scheduled and the
        // panel is rendered.
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        CampusHelper.scheduleTodoAlarms(context);
        panel.render();
        return Unit.INSTANCE;
    }
}
