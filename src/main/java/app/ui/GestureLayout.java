/*
 * LinearLayout that passes every touch event to a GestureDetector held in a shared reference
 * before normal dispatch.
 */
package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** 触摸事件先交给持有的手势识别器，再按常规分发。 */
public final class GestureLayout extends LinearLayout {

    public final Ref.ObjectRef gestureHolder;

    public GestureLayout(Ref.ObjectRef gestureHolder, Context context) {
        super(context);
        this.gestureHolder = gestureHolder;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "ev");
        // The holder is read on each event, so a detector stored after construction is picked up.
        // While it is null, events pass straight through.
        GestureDetector gestureDetector = (GestureDetector) this.gestureHolder.element;
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(motionEvent);
        }

        // The detector's return value is ignored, so children still receive every event.
        return super.dispatchTouchEvent(motionEvent);
    }
}
