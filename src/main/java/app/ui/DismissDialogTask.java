/*
 * Dismisses the dialog when the dismiss flag is set, then runs next if it is non-null. next runs
 * whether or not the dialog was dismissed.
 */
package app.ui;

import android.app.Dialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissDialogTask implements Function0 {
    public final boolean dismiss;
    public final Dialog dialog;
    public final Function0 next;

    public DismissDialogTask(boolean dismiss, Dialog dialog, Function0 next) {
        this.dismiss = dismiss;
        this.dialog = dialog;
        this.next = next;
    }

    @Override
    public final Object invoke() {
        if (this.dismiss) {
            this.dialog.dismiss();
        }
        Function0 next = this.next;
        if (next != null) {
            next.invoke();
        }
        return Unit.INSTANCE;
    }
}
