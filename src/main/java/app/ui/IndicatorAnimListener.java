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
    public final BottomTabBar tabBar;
    public final int targetIndex;

    public IndicatorAnimListener(BottomTabBar tabBar, int targetIndex, float targetX) {
        this.tabBar = tabBar;
        this.targetIndex = targetIndex;
        this.targetX = targetX;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        // The final state is written directly instead of being read from the animator. Because
        // Android also calls onAnimationEnd after a cancel, the pill then rests exactly at targetX
        // with unit scale even when the animation stops early.
        tabBar.animating = false;
        tabBar.fromIndex = this.targetIndex;
        tabBar.selectionOffset = this.targetX;

        View pill = tabBar.pill;
        if (pill == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        pill.setTranslationX(this.targetX);
        View pillForScaleX = tabBar.pill;
        if (pillForScaleX == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        pillForScaleX.setScaleX(1.0f);

        View pillForScaleY = tabBar.pill;
        if (pillForScaleY == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        pillForScaleY.setScaleY(1.0f);
        tabBar.updateTabColors();
    }
}
