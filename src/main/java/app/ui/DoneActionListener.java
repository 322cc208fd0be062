/*
 * Submits the panel's input when the keyboard's Done action fires, and consumes only that action.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class DoneActionListener implements TextView.OnEditorActionListener {
    public final ClipboardPanel owner;

    public DoneActionListener(ClipboardPanel owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.submitInput();
            // Returning true skips TextView's default Done handling; any other action returns
            // false and keeps its default behavior.
            return true;
        }
        return false;
    }
}
