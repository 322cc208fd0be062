/*
 * No-argument callback that dismisses the dialog it holds and returns Unit.
 */
package app.ui;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogDismissAction implements Function0 {
    public final int variant;
    public final Dialog dialog;

    /**
     * The variant only selects a switch branch. Every branch, including any value other than 0 or
     * 1, calls dismiss in the same way.
     */
    public DialogDismissAction(Dialog dialog, int variant) {
        this.variant = variant;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.dialog.dismiss();
                break;
            case 1:
                this.dialog.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
        return Unit.INSTANCE;
    }
}
