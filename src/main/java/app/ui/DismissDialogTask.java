/*
 * Dismisses the dialog when the dismiss flag is set, then runs next if it is non-null. next runs
 * whether or not the dialog was dismissed.
 */
package app.ui;

import android.app.Dialog;

public final class DismissDialogTask implements h1.a_2 {
    public final boolean dismiss;
    public final Dialog dialog;
    public final h1.a_2 next;

    public DismissDialogTask(boolean dismiss, Dialog dialog, h1.a_2 next) {
        this.dismiss = dismiss;
        this.dialog = dialog;
        this.next = next;
    }

    @Override
    public final Object g() {
        if (this.dismiss) {
            this.dialog.dismiss();
        }
        h1.a_2 next = this.next;
        if (next != null) {
            next.g();
        }
        return v0.i_2.a;
    }
}
