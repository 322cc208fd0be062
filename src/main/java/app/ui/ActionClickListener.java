/*
 * Click handler that reports a tap on one EventSlot to its TimetableView, passing the view's today
 * value along with the slot.
 */
package app.ui;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final TimetableView helper;
    public final EventSlot target;
    public final int mode;

    public ActionClickListener(TimetableView helper, EventSlot target, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Mode only selects a branch: every mode, unlisted ones included, makes the same
        // onCourseTapped call with target and helper.today read at click time.
        switch (mode) {
            case 0 -> {
                helper.onCourseTapped(target, helper.today);
            }
            default -> {
                helper.onCourseTapped(target, helper.today);
            }
        }
    }
}
