package app.ui

import android.animation.ValueAnimator

class ColorFadeListener(
    val owner: TodoItemView,
    val host: ClipboardPanel
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val fraction = animator.animatedValue as Float
        owner.titleView.progress = fraction.coerceIn(0f, 1f)
        owner.titleView.invalidate()
        owner.titleView.setTextColor(host.blendColor(host.primaryTextColor, host.hintColor, fraction))
        owner.metaView.alpha = 1f - fraction * 0.45f
    }
}
