/*
 * Places the pill between startX and endX on each frame using a damped spring step response,
 * stretches it with the spring's speed, and once per run starts a scale bump on the target tab,
 * storing that animator on the bar so a later bump can cancel it.
 */
package app.ui

import android.animation.ValueAnimator

/** Moves the pill between two tab positions along a damped spring curve and bumps the target tab once it is mostly there. */
class SpringBounceListener(
    val bar: BottomTabBar,
    val startX: Float,
    val endX: Float,
    val velocity: Float,
    val index: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        // Time is scaled by 0.36, and y is 0 at t = 0 and settles toward 1.
        val t = value.toDouble() * 0.36
        val k = bar.pillRadius.toDouble()
        val c = bar.pillOffset.toDouble()
        val y = if (t <= 0.0) 0.0 else {
            val e = kotlin.math.exp(-c * t)
            1.0 - e * kotlin.math.cos(k * t) -
                    (c / k) * e * kotlin.math.sin(k * t)
        }
        val pillX = startX + (endX - startX) * y.toFloat()
        bar.selectionOffset = pillX
        bar.pill.translationX = pillX

        // Stretch the pill with the spring's motion, capped at 0.18.
        val d = bar.labelSize.toDouble()
        val termAbs = kotlin.math.abs(
            (d * d / k) * kotlin.math.exp(-c * t) * kotlin.math.sin(k * t)
        )
        // At t = 0 the sine is zero, so squash is 0; at the 0.18 cap, scaleX is 1.18 and scaleY is
        // 0.9406.
        val squash = kotlin.math.min(0.18, termAbs * velocity.toDouble() / 20_000.0).toFloat()
        bar.pill.scaleX = 1f + squash
        bar.pill.scaleY = 1f - squash * 0.33f

        bar.updateTabColors()

        // Once per run, bump the target tab when the pill is 70% there early in the animation.
        if (!bar.settled && y >= 0.7 && t < 0.3) {
            // Setting this first makes every later frame skip this block.
            bar.settled = true
            val tabs = bar.tabs
            if (index in tabs.indices) {
                // Cancelling the previous bump keeps two animators from writing the same scale.
                bar.resetAnimator?.cancel()
                val pressed = (tabs[index] as RowViews).state
                val bump = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 380; addUpdateListener(TargetUpdateListener(1, pressed))
                    addListener(ScaleResetListener(pressed)); start()
                }
                bar.resetAnimator = bump
            }
        }
    }
}
