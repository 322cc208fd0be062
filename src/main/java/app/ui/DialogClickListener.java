/*
 * Click handler that passes its stored index, dialog, anchor view and layout to
 * TimetableView.animateOut. That call's argument order differs from the constructor's order of
 * layout, index, anchor and dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final int index;
    public final Dialog dialog;
    public final LinearLayout layout;
    public final View anchor;

    public DialogClickListener(LinearLayout layout, int index, View anchor, Dialog dialog, int mode) {
        this.mode = mode;
        this.layout = layout;
        this.index = index;
        this.anchor = anchor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        TimetableView.animateOut(this.index, this.dialog, this.anchor, this.layout);
    }
}
