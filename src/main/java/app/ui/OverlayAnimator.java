/*
 * Drives a short-lived overlay label through three steps, each chained by creating a new
 * OverlayAnimator. Mode 1 fades the label in and lifts it 6 dp, mode 2 fades it out, and mode 0
 * removes it from the activity's root frame. Any mode other than 0 or 1 takes the fade-out branch,
 * and the two-argument constructor always builds the mode-0 removal step.
 */
package app.ui;

import android.widget.TextView;

import com.solvizo.autologin.MainActivity;
import kotlin.ResultKt;

public final class OverlayAnimator implements Runnable {
    public final int mode;
    public final TextView label;
    public final MainActivity activity;

    public OverlayAnimator(final MainActivity activity, final TextView label) {
        super();
        this.mode = 0;
        this.activity = activity;
        this.label = label;
    }

    public final void run() {
        switch (mode) {
            case 0: {
                // Errors from the removal are caught here, so the fade-out end action does not
                // propagate them.
                try {
                    activity.rootFrame.removeView(label);
                }
                catch (Throwable t) {
                    ResultKt.createFailure(t);
                }
                // toastView is cleared only if it still points at this label, so a newer label
                // shown in the meantime stays registered.
                if (activity.toastView == label) {
                    activity.toastView = null;
                    return;
                }
                return;
            }
            case 1: {
                label.animate().alpha(1.0f).translationY((float)(-activity.dpToPx(6))).setDuration(160L).start();
                // Posted 1900 ms after the 160 ms fade-in starts, so the label stays fully visible
                // for about 1.74 s before mode 2 fades it over 200 ms.
                label.postDelayed(new OverlayAnimator(label, activity, 2), 1900L);
                return;
            }
            default: {
                label.animate().alpha(0.0f).setDuration(200L).withEndAction(new OverlayAnimator(activity, label)).start();
            }
        }
    }

    public OverlayAnimator(final TextView label, final MainActivity activity, final int mode) {
        super();
        this.mode = mode;
        this.label = label;
        this.activity = activity;
    }
}
