/*
 * Chooses touch handling by kind. Kind 0 shrinks a view slightly while it is pressed and lets the
 * normal click go through. Any other kind consumes every event and, on release, passes the tap to
 * the ClickableSpan under the finger in a TextView.
 */
package app.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/** kind 0：按压时缩放反馈；其他 kind：抬起时把点击交给文字下的 ClickableSpan。 */
internal class TouchFeedbackListener(private val kind: Int) : View.OnTouchListener {
    override fun onTouch(v: View, e: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.976f).scaleY(0.976f).setDuration(90).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        v.animate().scaleX(1f).scaleY(1f).setDuration(130).start()
                }
                // Returning false leaves the event to the view's own handling, so its click still
                // fires while the animation runs.
                return false
            }
            else -> {
                if (e.actionMasked == MotionEvent.ACTION_UP) {
                    val textView = v as TextView
                    val layout = textView.layout
                    val spanned = textView.text as? Spanned
                    if (layout != null && spanned != null) {
                        // Converts view coordinates to layout coordinates: with totalPaddingLeft
                        // 16 and no scroll, a touch at x 50 becomes 34, and points outside the
                        // laid-out text are ignored.
                        val x = (e.x - textView.totalPaddingLeft + textView.scrollX).toInt()
                        val y = (e.y - textView.totalPaddingTop + textView.scrollY).toInt()
                        if (x in 0..layout.width && y in 0..layout.height) {
                            val line = layout.getLineForVertical(y)
                            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                            spanned.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()?.onClick(textView)
                        }
                    }
                }
            }
        }
        return true
    }
}
