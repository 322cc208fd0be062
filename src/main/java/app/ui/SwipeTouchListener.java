/*
 * Gives a ViewPager2's inner RecyclerView a rubber-band pull at its first and last pages. While
 * the finger drags outward past an edge page, the current page view is shifted by a damped, capped
 * amount, and on release or cancel it springs back. Every branch returns false, so no event is
 * ever intercepted and normal paging is untouched. Gesture state lives in Ref holders shared with
 * the creating code, which also supplies the spring-back target.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

public final class SwipeTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * The x position at ACTION_DOWN, which every later move is measured against.
     */
    public final Ref.FloatRef downPoint;
    public final ViewPager2 pager;
    public final OvershootInterpolator interpolator;
    /**
     * Holds the page view currently being shifted, chosen once at the start of each edge pull.
     */
    public final Ref.ObjectRef targetHolder;
    /**
     * True while an edge pull is in progress; it decides whether a spring-back is needed.
     */
    public final Ref.BooleanRef gestureState;
    public final float maxOffset;

    public SwipeTouchListener(Ref.FloatRef downPoint, Ref.BooleanRef gestureState, ViewPager2 pager, Ref.ObjectRef target, float maxOffset, OvershootInterpolator interpolator) {
        this.downPoint = downPoint;
        this.gestureState = gestureState;
        this.pager = pager;
        this.targetHolder = target;
        this.maxOffset = maxOffset;
        this.interpolator = interpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        switch (e.getActionMasked()) {
            // ACTION_DOWN records the start x and clears any previous pull.
            case MotionEvent.ACTION_DOWN:
                this.downPoint.element = e.getX();
                this.gestureState.element = false;
                return false;
            // ACTION_UP and ACTION_CANCEL spring the page back only if a pull was active.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!this.gestureState.element) {
                    return false;
                }
                TimetableView.springBack(this.targetHolder, this.interpolator);
                this.gestureState.element = false;
                return false;
            // ACTION_MOVE: the page count is read from the adapter, cast to CallbackHolder; with
            // no adapter it is 0 and nothing moves.
            case MotionEvent.ACTION_MOVE:
                RecyclerView.Adapter adapter = this.pager.getAdapter();
                int pageCount = adapter != null ? ((CallbackHolder) adapter).pageCount : 0;
                if (pageCount <= 0) {
                    return false;
                }
                float x = e.getX() - this.downPoint.element;
                // dragging past the first or last page pulls the current page instead
                boolean atEdge = (this.pager.getCurrentItem() <= 0 && x > 0.0f) || (this.pager.getCurrentItem() >= pageCount - 1 && x < 0.0f);
                Ref.BooleanRef dragging = this.gestureState;
                Ref.ObjectRef target = this.targetHolder;
                // Moving away from the edge during a pull springs the page back at once, rather
                // than waiting for release.
                if (!atEdge) {
                    if (dragging.element) {
                        TimetableView.springBack(target, this.interpolator);
                        dragging.element = false;
                    }
                    return false;
                }
                // The target is resolved once per pull, from the holder at the current position,
                // or else the first child if no holder is found.
                if (!dragging.element) {
                    dragging.element = true;
                    RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(this.pager.getCurrentItem());
                    target.element = holder != null ? holder.itemView : rv.getChildAt(0);
                }
                View view = (View) target.element;
                float limit = this.maxOffset;
                if (view != null) {
                    // The drag is damped to 34% and clamped to plus or minus maxOffset; for
                    // example, with maxOffset 80, x = 150 gives 51, and x = 400 gives 136, capped
                    // to 80.
                    view.setTranslationX(RangesKt.coerceIn(x * 0.34f, -limit, limit));
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Never called for this listener, since onInterceptTouchEvent never returns true.
        Intrinsics.checkNotNullParameter(e, "e");
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
