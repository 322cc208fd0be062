/*
 * Caps a bottom panel's height to the space left in the root view after every layout pass. It only
 * ever shrinks the panel and never enlarges it.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 布局变化时按根布局底边重新计算面板可用高度（不低于 220dp），
 * 面板超出时收缩并贴底。
 */
public final class SheetHeightListener implements View.OnLayoutChangeListener {

    public final ClipboardPanel owner;
    public final int reservedHeight;
    public final LinearLayout panel;

    public SheetHeightListener(ClipboardPanel owner, int reservedHeight, LinearLayout panel) {
        this.owner = owner;
        this.reservedHeight = reservedHeight;
        this.panel = panel;
    }

    @Override
    public final void onLayoutChange(
            View root, int left,
            int top, int right,
            int bottom, int oldL,
            int oldT, int oldR,
            int oldB) {
        // A 10dp margin on each side of the reserved height. Example: bottom 1900px,
        // reservedHeight 200px and dp(10)=30px give 1900-30-200-30 = 1640px.
        int visibleHeight = bottom - this.owner.dp(10) - this.reservedHeight - this.owner.dp(10);
        int minHeight = this.owner.dp(220);
        int shrunkHeight = visibleHeight < minHeight ? minHeight : visibleHeight;
        // Only a panel taller than the limit is resized, so a short panel keeps its natural height
        // and repeated layout passes stop once it fits.
        if (this.panel.getHeight() > shrunkHeight) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, shrunkHeight);
            params.gravity = Gravity.BOTTOM;
            this.panel.setLayoutParams(params);
            this.panel.requestLayout();
        }
    }
}
