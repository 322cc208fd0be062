/*
 * One update listener serves five kinds of target. On each frame it casts target to the type its
 * kind expects and copies the animated value into it, so a target of the wrong type throws
 * ClassCastException.
 */
package app.ui

import android.animation.ValueAnimator
import kotlin.math.pow

/** Shared animator update listener; [kind] selects which target follows the animated value. */
class TargetUpdateListener(
    val kind: Int,
    val target: Any
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        when (kind) {
            0 -> {
                val dialog = target as VerifySheet
                dialog.progress = value
                dialog.progressRing.progress = value
                dialog.progressRing.invalidate()
                // This reads the progress just assigned, so the ring and the bar always show the
                // same value.
                dialog.progressBar.progress = dialog.progress
                dialog.progressBar.invalidate()
            }
            1 -> {
                val icon = target as GlyphView
                // Press bump: scale rises by up to 8% and returns to 1 as the eased progress runs 0..1.
                val eased = 1f - (1f - value).pow(4f)
                // With value = 0.5, eased = 0.9375 and scale ≈ 1.016, and the 8% peak comes at
                // eased = 0.5, about value = 0.16.
                val scale = 1f + 0.08f * kotlin.math.sin(eased * 3.1415927f)
                icon.scaleX = scale
                icon.scaleY = scale
            }
            2 -> {
                val shimmer = target as ShimmerView
                shimmer.blend = value
                shimmer.invalidate()
            }
            3 -> {
                val check = target as CheckProgressView
                check.progress = value.coerceIn(0f, 1f)
                check.invalidate()
            }
            4 -> {
                val toggle = target as AutoClipToggle
                toggle.fraction = value
                toggle.invalidate()
            }
            else -> {
                val spinner = target as RotatingView
                spinner.rotation = value
            }
        }
    }
}
