/*
 * Click handler that closes the Dialog it was built with; the mode given at construction selects a
 * switch branch, and each branch ends in dismiss.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int mode;

    /**
     * Mode is stored as given with no range check, so values outside 0 to 6, negatives included,
     * fall to the default branch.
     */
    public DismissClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Every case, default included, dismisses the same dialog, so one listener class serves
        // each mode and the chosen mode never changes what a click does.
        switch (mode) {
            case 0 -> {
                this.dialog.dismiss();
            }
            case 1 -> {
                this.dialog.dismiss();
            }
            case 2 -> {
                this.dialog.dismiss();
            }
            case 3 -> {
                this.dialog.dismiss();
            }
            case 4 -> {
                this.dialog.dismiss();
            }
            case 5 -> {
                this.dialog.dismiss();
            }
            case 6 -> {
                this.dialog.dismiss();
            }
            default -> {
                this.dialog.dismiss();
            }
        }
    }
}
