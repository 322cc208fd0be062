/*
 * Sets the target's width to the parent's width times ratio, so 400 px × 0.25 gives 100, then
 * requests layout.
 */
package app.ui

import android.view.View
import android.widget.FrameLayout

/** 按父布局宽度乘以比例设置目标视图宽度。 */
class ViewWidthUpdater(
    private val target: View,
    private val parent: FrameLayout,
    private val ratio: Float,
) : Runnable {
    override fun run() {
        (target.layoutParams as FrameLayout.LayoutParams).width =
            (parent.width * ratio).toInt()
        target.requestLayout()
    }
}
