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
        val v = animator.animatedValue as Float
        when (kind) {
            0 -> {
                val dialog = target as VerifySheet
                dialog.progress = v
                dialog.progressRing.progress = v
                dialog.progressRing.invalidate()
                // This reads the progress just assigned, so the ring and the bar always show the
                // same value.
                dialog.progressBar.progress = dialog.progress
                dialog.progressBar.invalidate()
            }
            1 -> {
                val t = target as GlyphView
                // Press bump: scale rises by up to 8% and returns to 1 as the eased progress runs 0..1.
                val e = 1f - (1f - v).pow(4f)
                // With v = 0.5, e = 0.9375 and s ≈ 1.016, and the 8% peak comes at e = 0.5, about
                // v = 0.16.
                val s = 1f + 0.08f * kotlin.math.sin(e * 3.1415927f)
                t.scaleX = s
                t.scaleY = s
            }
            2 -> {
                val t = target as ShimmerView
                t.blend = v
                t.invalidate()
            }
            3 -> {
                val t = target as CheckProgressView
                t.progress = v.coerceIn(0f, 1f)
                t.invalidate()
            }
            4 -> {
                val t = target as AutoClipToggle
                t.fraction = v
                t.invalidate()
            }
            else -> {
                val t = target as RotatingView
                t.rotation = v
            }
        }
    }
}
