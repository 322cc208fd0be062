package app.ui;

import android.content.DialogInterface;
import kotlin.jvm.functions.Function0;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final Function0 callback;
    public final ClipboardPanel owner;
    public final UserTodo target;

    public ConfirmClickListener(Function0 callback, ClipboardPanel owner, UserTodo target) {
        this.callback = callback;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The callback runs before the card is shown, so any state it changes is already in place
        // when the card is built.
        this.callback.invoke();
        ClipboardPanel.showReminderCard(this.owner, this.target, null, false, 6);
    }
}
