/*
 * Animates a LinearLayout to full opacity and normal scale on both axes with a decelerating curve.
 * The animation takes 220 ms when mode is 0 and 180 ms for any other mode. Because it is a
 * Runnable, it can be posted to start after the view has been set up.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public final class ViewFadeInRunnable implements Runnable {
    public final int mode;
    public final LinearLayout view;

    public ViewFadeInRunnable(LinearLayout layout, int mode) {
        this.mode = mode;
        this.view = layout;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                LinearLayout view = this.view;
                view.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(220L).setInterpolator(new DecelerateInterpolator()).start();
                break;
            default:
                this.view.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(180L).setInterpolator(new DecelerateInterpolator()).start();
                break;
        }
    }
}
