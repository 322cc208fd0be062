package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Handles drag-to-dismiss for the sheet inside `VerifySheet`. `ACTION_DOWN` records the start and
 * stops any running animation. Moves slide the sheet down only, heavily damped unless `dismissible`
 * is true, and fade the scrim in step. Releasing with `ACTION_UP` or `ACTION_CANCEL` either
 * dismisses the sheet or springs it back. Every event is consumed, so the sheet never passes
 * touches through.
 */
public final class SheetDragListener implements View.OnTouchListener {
    public final VerifySheet owner;
    public float downY;
    /**
     * Downward offset last applied to the sheet, after damping.
     */
    public float dragDistance;
    public long downTime;
    public boolean dragging;

    public SheetDragListener(VerifySheet owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(e, "e");
        int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                {
                    this.dragging = true;
                    // Raw screen Y is used because the sheet itself moves. View-relative Y would
                    // shift under the finger and feed back into the drag.
                    this.downY = e.getRawY();
                    this.dragDistance = 0f;
                    this.downTime = System.currentTimeMillis();
                    VerifySheet owner = this.owner;
                    View sheetView = owner.sheet;
                    // `sheet` must be set before touches arrive. Otherwise the helper is called
                    // and the code throws.
                    if (sheetView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sheet");
                        throw null;
                    }
                    // Stops a running spring-back so it does not fight the new drag.
                    sheetView.animate().cancel();
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                {
                    if (this.dragging) {
                        float delta = e.getRawY() - this.downY;
                        // Upward drags are clamped to zero, so the sheet never moves above its
                        // resting place.
                        if (delta < 0f) {
                            delta = 0f;
                        }
                        VerifySheet owner = this.owner;
                        // Strong resistance while the sheet cannot be dismissed.
                        if (!owner.dismissible) {
                            // For example, a 100 px pull moves the sheet only 12 px.
                            delta *= 0.12f;
                        }
                        this.dragDistance = delta;
                        View sheetView = owner.sheet;
                        if (sheetView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sheet");
                            throw null;
                        }
                        sheetView.setTranslationY(delta);
                        if (owner.dismissible) {
                            View scrimView = owner.scrim;
                            if (scrimView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("scrim");
                                throw null;
                            }
                            float progress = this.dragDistance;
                            // The scrim fades with drag distance. For a 500 px sheet, a 275 px
                            // drag gives (1-275/550)*0.46 = 0.23, and the result is clamped to 0
                            // to 0.46.
                            float alpha = (1 - (progress / (sheetView.getHeight() * 1.1f))) * 0.46f;
                            scrimView.setAlpha(RangesKt.coerceIn(alpha, 0f, 0.46f));
                        }
                    }
                    return true;
                }
            default:
                {
                    // `ACTION_CANCEL` follows the same release logic as `ACTION_UP`. All other
                    // actions are consumed and ignored.
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                        if (this.dragging) {
                            this.dragging = false;
                            // Dividing the distance by the gesture duration gives an average speed
                            // in px per ms, and the duration is floored at 1 ms to avoid dividing
                            // by zero.
                            float distance = this.dragDistance;
                            long duration = System.currentTimeMillis() - this.downTime;
                            if (duration < 1L) {
                                duration = 1L;
                            }
                            float velocity = distance / duration;
                            VerifySheet owner = this.owner;
                            // Dismissal is only possible when `dismissible` is true, and then needs
                            // more than 110 dp of travel or more than 0.8 px/ms. For example, 120
                            // px in 100 ms is 1.2, so the sheet dismisses.
                            if (owner.dismissible && (this.dragDistance > owner.dp(110f) || velocity > 0.8f)) {
                                owner.dismiss(owner.finished);
                                return true;
                            }
                            View sheetView = owner.sheet;
                            if (sheetView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sheet");
                                throw null;
                            }
                            // Otherwise the sheet springs back with a slight overshoot and the
                            // scrim returns to its 0.46 resting alpha.
                            sheetView.animate().translationY(0f).setDuration(260L).setInterpolator(new OvershootInterpolator(1.2f)).start();
                            View scrimView = owner.scrim;
                            if (scrimView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("scrim");
                                throw null;
                            }
                            scrimView.animate().alpha(0.46f).setDuration(200L).start();
                        }
                        return true;
                    }
                    // `ACTION_UP` release is identical to the cancel branch above.
                    if (this.dragging) {
                        this.dragging = false;
                        float distance = this.dragDistance;
                        long duration = System.currentTimeMillis() - this.downTime;
                        if (duration < 1L) {
                            duration = 1L;
                        }
                        float velocity = distance / duration;
                        VerifySheet owner = this.owner;
                        if (owner.dismissible && (this.dragDistance > owner.dp(110f) || velocity > 0.8f)) {
                            owner.dismiss(owner.finished);
                            return true;
                        }
                        View sheetView = owner.sheet;
                        if (sheetView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sheet");
                            throw null;
                        }
                        sheetView.animate().translationY(0f).setDuration(260L).setInterpolator(new OvershootInterpolator(1.2f)).start();
                        View scrimView = owner.scrim;
                        if (scrimView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scrim");
                            throw null;
                        }
                        scrimView.animate().alpha(0.46f).setDuration(200L).start();
                    }
                    return true;
                }
        }
    }
}
