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
                    val tv = v as TextView
                    val lay = tv.layout
                    val sp = tv.text as? Spanned
                    if (lay != null && sp != null) {
                        // Converts view coordinates to layout coordinates: with totalPaddingLeft
                        // 16 and no scroll, a touch at x 50 becomes 34, and points outside the
                        // laid-out text are ignored.
                        val x = (e.x - tv.totalPaddingLeft + tv.scrollX).toInt()
                        val y = (e.y - tv.totalPaddingTop + tv.scrollY).toInt()
                        if (x in 0..lay.width && y in 0..lay.height) {
                            val line = lay.getLineForVertical(y)
                            val off = lay.getOffsetForHorizontal(line, x.toFloat())
                            sp.getSpans(off, off, ClickableSpan::class.java).firstOrNull()?.onClick(tv)
                        }
                    }
                }
            }
        }
        return true
    }
}
