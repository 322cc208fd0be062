/*
 * Button listener that passes its container, anchor view and dialog to
 * TimetableView.animateDialogOut, so the dialog closes with an animation.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 按钮点击时以动画关闭弹窗；两种 mode 的处理相同。
 */
public final class DialogActionClickListener implements View.OnClickListener {

    public final int mode;
    public final LinearLayout container;
    public final View anchor;
    public final Dialog dialog;

    public DialogActionClickListener(
            int mode,
            Dialog dialog,
            View view,
            LinearLayout container) {
        this.mode = mode;
        this.container = container;
        // The view argument is stored as anchor. The constructor takes mode, dialog, view,
        // container, which differs from the field order.
        this.anchor = view;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Both branches make the same call with null last, so every mode value closes the dialog
        // the same way.
        switch (this.mode) {
            case 0:
                TimetableView.animateDialogOut(this.container, this.anchor, dialog, null);
                break;
            default:
                TimetableView.animateDialogOut(this.container, this.anchor, this.dialog, null);
                break;
        }
    }
}
