/*
 * Turns horizontal flings into a one-step shift through TimetableView.shiftMonth. It passes along
 * the header, calendar, container and the five actions it was built with, so the shift can update
 * them all.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 水平滑动手势识别：左滑前进一格，右滑后退一格；位移过短或偏竖直时不处理。
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final TimetableView owner;
    public final kotlin.jvm.internal.Ref.IntRef previousAction;
    public final kotlin.jvm.internal.Ref.IntRef nextAction;
    public final GestureLayout container;
    public final TextView header;
    public final kotlin.jvm.internal.Ref.IntRef pickAction;
    public final kotlin.jvm.internal.Ref.IntRef resetAction;
    public final kotlin.jvm.internal.Ref.IntRef todayAction;
    public final Calendar calendar;

    public SwipeGestureListener(
            TextView header,
            kotlin.jvm.internal.Ref.IntRef previousAction,
            kotlin.jvm.internal.Ref.IntRef nextAction,
            kotlin.jvm.internal.Ref.IntRef pickAction,
            kotlin.jvm.internal.Ref.IntRef resetAction,
            kotlin.jvm.internal.Ref.IntRef todayAction,
            Calendar calendar,
            GestureLayout container,
            TimetableView owner) {
        this.owner = owner;
        this.previousAction = previousAction;
        this.nextAction = nextAction;
        this.container = container;
        this.header = header;
        this.pickAction = pickAction;
        this.resetAction = resetAction;
        this.todayAction = todayAction;
        this.calendar = calendar;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Always returns true, so the down event is reported to the detector as consumed.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e2, "e2");

        // The first event can be null, and then no distance can be measured, so the fling is
        // ignored.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // A fling counts only when the horizontal travel is at least 26dp and at least 1.2 times
        // the vertical travel. Example: dx=-120, dy=90 passes because 120 ≥ 108; dx=-120, dy=110
        // fails because 120 < 132.
        if (Math.abs(dx) < this.owner.dp(26.0f) || Math.abs(dx) < Math.abs(dy) * 1.2f) {
            return false;
        }

        // A negative dx, which is a leftward swipe, gives +1; a positive dx gives -1. The velocity
        // arguments are not used.
        TimetableView.shiftMonth(dx < 0.0f ? 1 : -1, this.header, this.previousAction, this.nextAction, this.pickAction, this.resetAction, this.todayAction, this.calendar, this.container, this.owner);
        return true;
    }
}
