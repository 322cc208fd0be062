package app.ui

import android.animation.ValueAnimator

class ColorFadeListener(
    val owner: TodoItemView,
    val host: ClipboardPanel
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(it: ValueAnimator) {
        val f = it.animatedValue as Float
        owner.titleView.progress = f.coerceIn(0f, 1f)
        owner.titleView.invalidate()
        owner.titleView.setTextColor(host.blendColor(host.primaryTextColor, host.hintColor, f))
        owner.metaView.alpha = 1f - f * 0.45f
    }
}
