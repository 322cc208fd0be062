/*
 * Reports a failed sync on a TimetableView. If the token still matches, it removes the pending
 * timeout, marks the sync cancelled, flags the dialog item with resultCode and shows the message
 * as a long toast.
 */
package app.ui;

import android.widget.Toast;

import kotlin.text.StringsKt;

public final class ToastRunnable implements Runnable {
    public final int token;
    public final TimetableView host;
    public final int resultCode;
    public final String message;

    public ToastRunnable(int token, int resultCode, String message, TimetableView host) {
        this.token = token;
        this.host = host;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public final void run() {
        TimetableView v = this.host;
        if (token != v.syncToken) return;
        DeferredAction fallback = v.timeoutTask;
        if (fallback != null) {
            v.removeCallbacks(fallback);
        }
        v.timeoutTask = null;
        if (v.syncCancelled) return;
        // syncCancelled is set before the dialog is touched. Later callbacks for the same sync,
        // including mode 1 of DeferredAction, then stop at their cancelled check.
        v.syncCancelled = true;
        VerifySheet dialog = v.syncDialog;
        if (dialog != null) {
            dialog.setItemFailed(resultCode);
        }
        // A blank or whitespace-only message skips the toast.
        if (!StringsKt.isBlank(message)) {
            Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
