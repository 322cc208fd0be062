/*
 * Dismisses the host VerifySheet's dialog and then passes result to host.onCancel.
 */
package app.ui;

import android.app.Dialog;

import kotlin.jvm.internal.Intrinsics;

public final class SheetCloseTask implements Runnable {
    public final VerifySheet host;
    public final boolean result;

    public SheetCloseTask(VerifySheet host, boolean result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public final void run() {
        // Any exception here is swallowed, so onCancel still runs; a null dialog ends this block
        // early.
        try {
            Dialog dialog = host.dialog;
            if (dialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
            dialog.dismiss();
        } catch (Exception ignored) {}
        host.onCancel.invoke(result);
    }
}
