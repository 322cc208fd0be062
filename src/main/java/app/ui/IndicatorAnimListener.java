/*
 * Finishes a tab-indicator move on a BottomTabBar when its animation ends. It clears the animating
 * flag, records the target index as the new fromIndex and the target x as the selection offset,
 * then snaps the pill view to that x at scale 1 and refreshes the tab colors.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class IndicatorAnimListener extends AnimatorListenerAdapter {
    public final float targetX;
    public final BottomTabBar indicator;
    public final int targetIndex;

    public IndicatorAnimListener(BottomTabBar bottomTabBar, int targetIndex, float targetX) {
        this.indicator = bottomTabBar;
        this.targetIndex = targetIndex;
        this.targetX = targetX;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        BottomTabBar bottomTabBar = this.indicator;
        // The final state is written directly instead of being read from the animator. Because
        // Android also calls onAnimationEnd after a cancel, the pill then rests exactly at targetX
        // with unit scale even when the animation stops early.
        bottomTabBar.animating = false;
        bottomTabBar.fromIndex = this.targetIndex;
        bottomTabBar.selectionOffset = this.targetX;

        View pillView = bottomTabBar.pill;
        if (pillView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        pillView.setTranslationX(this.targetX);
        View pillRef = bottomTabBar.pill;
        if (pillRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        pillRef.setScaleX(1.0f);

        View pillRef2 = bottomTabBar.pill;
        if (pillRef2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        pillRef2.setScaleY(1.0f);
        bottomTabBar.updateTabColors();
    }
}
