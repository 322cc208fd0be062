/*
 * Lets the user drag a bottom sheet downward to dismiss it. A touch down starts tracking. Moves
 * shift the sheet by the downward distance and fade the backdrop. Lifting or cancelling either
 * asks the timetable view to dismiss the sheet or animates the sheet and backdrop back into place.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Intrinsics;

public final class SwipeDismissListener implements View.OnTouchListener {
    public final LinearLayout sheet;

    public boolean dragging;

    public float downY;

    public float dragOffset;

    public long downTime;

    public final View backdrop;

    public final TimetableView host;

    public SwipeDismissListener(LinearLayout sheet, View backdrop, TimetableView panel) {
        this.sheet = sheet;
        this.backdrop = backdrop;
        this.host = panel;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(e, "e");
        switch (e.getActionMasked()) {
            // An upward drag is clamped to 0, so the sheet never rises above its resting
            // position.
            case MotionEvent.ACTION_MOVE: {

                if (this.dragging) {
                    float offset = e.getRawY() - this.downY;
                    if (offset < 0.0F) {
                        offset = 0.0F;
                    }

                    this.dragOffset = offset;
                    this.sheet.setTranslationY(this.dragOffset);
                    // The backdrop is fully transparent once the drag covers 90% of the sheet
                    // height. Example: a height of 1000 and an offset of 450 give 1 - 450/900 =
                    // 0.5.
                    float fade = 1.0F - this.dragOffset / (this.sheet.getHeight() * 0.9F);
                    float alpha = RangesKt.coerceIn(fade, 0.0F, 1.0F);
                    this.backdrop.setAlpha(alpha);
                }

                return true;
            }

            // Any running sheet animation is cancelled so it cannot fight the drag.
            case MotionEvent.ACTION_DOWN: {

                this.dragging = true;
                this.downY = e.getRawY();
                this.dragOffset = 0.0F;
                this.downTime = System.currentTimeMillis();
                this.sheet.animate().cancel();
                return true;
            }

            // UP and CANCEL both end the drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                if (this.dragging) {
                    this.dragging = false;
                    float offset = this.dragOffset;
                    long elapsed = System.currentTimeMillis() - this.downTime;
                    long duration = elapsed;
                    // Elapsed time is floored at 1 ms so the velocity never divides by zero.
                    if (elapsed < 1L) {
                        duration = 1L;
                    }

                    // Velocity is in pixels per millisecond. Example: 300 px in 250 ms gives 1.2,
                    // which dismisses the sheet even when 300 px is below the 110 dp distance
                    // limit.
                    float velocity = offset / (float)duration;
                    // Dismiss on a long drag or a fast fling, otherwise snap back.
                    if (this.dragOffset > this.host.dp(110.0F) || velocity > 0.8F) {
                        this.host.dismissSheet();
                    } else {
                        this.sheet.animate().translationY(0.0F).setDuration(260L).start();
                        this.backdrop.animate().alpha(1.0F).setDuration(200L).start();
                    }
                }

                return true;
            }

            default:
                // Every event is consumed, including the ones this listener ignores.
                return true;
        }
    }
}
