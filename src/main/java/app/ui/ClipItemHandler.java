/*
 * Function1 adapter that routes one ClipboardPanel callback by mode. Mode 0 builds a text key for
 * a UserTodo, 1 and 3 both resolve its date, and 2 converts it to epoch millis. Any other mode
 * treats the argument as the new auto-clip setting.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/** 剪贴板面板的回调：mode 0~3 作用于单条待办，其余切换剪贴板自动识别。 */
public final class ClipItemHandler implements Function1 {
    public final ClipboardPanel owner;
    public final int mode;

    public ClipItemHandler(ClipboardPanel owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object it) {
        return switch (mode) {
            case 0 -> {
                UserTodo todo = (UserTodo) it;
                // Joins the todo fields, the computed end time and the all-day flag with colons,
                // so a change to any of them yields a different key.
                yield todo.id + ":" + todo.title + ":" + todo.dueAt + ":" + todo.doneAt + ":" + todo.leadMinutes + ":" + todo.place + ":" + todo.prepMin + ":" + owner.getEndAt(todo) + ":" + owner.isAllDay(todo);
            }
            case 1 -> owner.resolveDate((UserTodo) it);
            case 2 -> ClipboardPanel.toEpochMillis(owner, (UserTodo) it);
            case 3 -> owner.resolveDate((UserTodo) it);
            default -> {
                boolean on = (boolean) it;
                // Saves the setting before updating the UI; the clipboard check is scheduled only
                // when the feature is switched on.
                owner.prefs.edit().putBoolean("autoClip", on).apply();
                owner.showUndoBar(on ? "\u5df2\u5f00\u542f\u526a\u8d34\u677f\u5f85\u529e\u5efa\u8bae" : "\u4e0d\u518d\u81ea\u52a8\u63d0\u793a\u526a\u8d34\u677f\u5185\u5bb9", null);
                owner.refreshStatus();
                if (on) {
                    ClipboardPanel.scheduleClipboardCheck(owner);
                }
                yield Unit.INSTANCE;
            }
        };
    }
}
