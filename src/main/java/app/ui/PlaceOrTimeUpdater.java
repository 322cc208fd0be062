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
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                String place = (String) value;
                Intrinsics.checkNotNullParameter(place, "place");
                // The change is saved before render is called, so the redrawn list and the undo
                // bar that follows both reflect the new place.
                TodoStore.updateTodoFields(screen.reminderStore, todo, null, 0L, null, place, 46);
                screen.render();
                screen.showUndoBar("地点已修改", null);
                break;
            default:
                // The argument must be a Long; any other type throws ClassCastException.
                long newTime = ((Long) value).longValue();
                screen.applyTimeChange(todo, newTime);
                break;
        }
        return Unit.INSTANCE;
    }
}
