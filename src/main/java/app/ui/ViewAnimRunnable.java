package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

public final class ViewAnimRunnable implements Runnable {
    public final int mode;
    public final TodoItemView target;

    public ViewAnimRunnable(TodoItemView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // INVISIBLE keeps the delete view's layout space, so surrounding views do not
                // shift.
                this.target.deleteView.setVisibility(View.INVISIBLE);
                return;
            case 1:
                // Returns the whole item to full opacity, no vertical offset and unit scale over
                // 500 ms on an eased-out curve, from whatever state it was in.
                this.target.animate()
                        .alpha(1.0F)
                        .translationY(0.0F)
                        .scaleX(1.0F)
                        .scaleY(1.0F)
                        .setDuration(500L)
                        .setInterpolator(new PathInterpolator(0.22F, 1.0F, 0.36F, 1.0F))
                        .start();
                return;
            default: {
                // Settles the checkbox back to normal size in 150 ms.
                this.target.checkBox.animate()
                        .scaleX(1.0F).scaleY(1.0F)
                        .setDuration(150L)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                return;
            }
        }
    }
}
