/*
 * Dismisses its dialog when run, whatever mode it was given.
 */
package app.ui;

import android.app.Dialog;

public final class DismissTask implements Runnable {
    public final int mode;
    public final Dialog dialog;

    /**
     * mode is stored, but both branches of run() do the same thing.
     */
    public DismissTask(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }
}
