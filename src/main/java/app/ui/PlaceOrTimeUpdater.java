package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PlaceOrTimeUpdater implements Function1 {
    public final ClipboardPanel screen;
    public final UserTodo todo;
    public final int mode;

    public PlaceOrTimeUpdater(ClipboardPanel screen, UserTodo todo, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.todo = todo;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(it, "place");
                ClipboardPanel s = screen;
                // The change is saved before render is called, so the redrawn list and the undo
                // bar that follows both reflect the new place.
                TodoStore.updateTodoFields(s.reminderStore, todo, null, 0L, null, it, 46);
                s.render();
                s.showUndoBar("地点已修改", null);
                break;
            default:
                // The argument must be a Long; any other type throws ClassCastException.
                long newTime = ((Long) obj).longValue();
                screen.applyTimeChange(todo, newTime);
                break;
        }
        return Unit.INSTANCE;
    }
}
