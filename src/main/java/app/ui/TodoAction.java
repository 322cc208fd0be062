package app.ui;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class TodoAction implements Function0
{
    public final int phase;
    public final UserTodo entry;
    public final ClipboardPanel owner;

    public TodoAction(ClipboardPanel owner, UserTodo entry, int phase) {
        this.phase = phase;
        this.owner = owner;
        this.entry = entry;
    }
    public TodoAction(ClipboardPanel owner, UserTodo entry) {
        // Phase 4 matches no case, so invoke takes the default branch.
        phase = 4;
        this.entry = entry;
        this.owner = owner;
    }

    // phase selects which todo action this callback performs.
    @Override
    public final Object invoke() {
        switch (phase) {
            case 0 -> {
                owner.reminderStore.deleteUserTodo(entry.id);
                owner.render();
            }
            case 1 -> ClipboardPanel.rescheduleAtTime(owner, entry);
            case 2 -> owner.toggleDone(entry);
            case 3 -> {
                owner.reminderStore.insertTodo(entry);
                if (!entry.isDone() && !owner.isOverdue(entry)) {
                    Context context = owner.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    CampusHelper.scheduleTodoAlarm(context, entry);
                }
                owner.render();
            }
            default -> {
                // The default phase acts only when no entry was given; with an entry it does
                // nothing.
                if (entry == null) owner.pruneHandled();
            }
        }
        return Unit.INSTANCE;
    }

}
