/*
 * Resets a GlyphView to full scale on both axes when its animation ends, so the view does not
 * stay at a partial scale afterward.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class ScaleResetListener extends AnimatorListenerAdapter {
    public final GlyphView view;

    public ScaleResetListener(GlyphView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
