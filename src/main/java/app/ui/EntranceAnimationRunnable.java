/*
 * Starts an entrance animation on a layout and fades an overlay view to full opacity, with style
 * choosing the motion. Styles 0 and 1 only animate toward scale 1, alpha 1 or translationX 0, so
 * their start values must already be set. The default style sets its own start offset.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

/**
 * 入场动画的延后启动。三种形态：缩放回弹、水平滑入、自底部滑入，另一视图同时淡入。
 */
public final class EntranceAnimationRunnable implements Runnable {

    public final int style;
    public final LinearLayout layout;
    public final View overlay;

    public EntranceAnimationRunnable(LinearLayout layout, View overlay, int style) {
        this.style = style;
        this.layout = layout;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (this.style) {
            case 0:
                // Scale and alpha reach 1 over 230ms with overshoot tension 0.9. The overlay fades
                // in faster, over 180ms.
                this.layout.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(230L).setInterpolator(new OvershootInterpolator(0.9f)).start();
                this.overlay.animate().alpha(1.0f).setDuration(180L).start();
                break;
            case 1:
                // Slides from the current X offset to 0 over 420ms, slowing down at the end. The
                // overlay fade takes 260ms.
                this.layout.animate().translationX(0.0f).setDuration(420L).setInterpolator(new DecelerateInterpolator()).start();
                this.overlay.animate().alpha(1.0f).setDuration(260L).start();
                break;
            default:
                // First moves the layout down by its own height, so this must run after layout
                // when getHeight is known. A height of 0 leaves nothing to slide.
                layout.setTranslationY(layout.getHeight());
                // A 460ms slide with overshoot tension 0.7 passes its resting place slightly
                // before settling.
                layout.animate().translationY(0.0f).setDuration(460L).setInterpolator(new OvershootInterpolator(0.7f)).start();
                this.overlay.animate().alpha(1.0f).setDuration(220L).start();
                break;
        }
    }
}
