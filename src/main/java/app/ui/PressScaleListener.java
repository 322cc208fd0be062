/*
 * Touch listener giving a view a press effect. Action 0 shrinks the stored view to scale in 120
 * ms, and 1 or 3 springs it back to 1 in 280 ms with an overshoot. Returning false leaves the
 * event unconsumed, so the view's own click handling still runs.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public final class PressScaleListener implements View.OnTouchListener {
    public final View view;
    public final float scale;

    public PressScaleListener(View view, float scale) {
        this.view = view;
        this.scale = scale;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // The stored view is the one animated, not the touched view passed in.
        View targetView = this.view;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                targetView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(280).setInterpolator(new OvershootInterpolator(2.4f)).start();
            }
        } else {
            targetView.animate().scaleX(this.scale).scaleY(this.scale).setDuration(120).start();
        }
        return false;
    }
}
