package app.ui;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final h1.a_2 callback;
    public final ClipboardPanel owner;
    public final UserTodo target;

    public ConfirmClickListener(h1.a_2 callback, ClipboardPanel owner, UserTodo target) {
        this.callback = callback;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The callback runs before the card is shown, so any state it changes is already in place
        // when the card is built.
        this.callback.g();
        ClipboardPanel.showReminderCard(this.owner, this.target, null, false, 6);
    }
}
