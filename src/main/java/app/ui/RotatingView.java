/*
 * Draws a small circular status indicator whose look is picked by the state field: a plain ring, a
 * track with a short arc and a center dot, a filled disc with a check stroke, or a filled disc
 * with a cross. setState stores the state and cancels any running animator. For state 1 only, it
 * then starts an endlessly repeating 0–360 animator whose per-frame values go to a
 * TargetUpdateListener. Every call ends by resetting rotation and invalidating, so onDraw
 * repaints. The paints and the bounds rectangle are allocated once and reused on every draw.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.Intrinsics;

public final class RotatingView extends View {
    public final float density;

    public final Paint ringPaint;

    public final Paint strokePaint;

    public final Paint fillPaint;

    public final RectF bounds;

    // 0 = idle ring, 1 = spinning progress arc, 2 = success check, 3 = failure cross
    public int state;
    public ValueAnimator animator;

    public RotatingView(Context context) {
        super(context);
        // Stroke widths and the edge inset below are multiplied by the display density, so the
        // indicator keeps the same physical size on every screen.
        density = context.getResources().getDisplayMetrics().density;

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.7f * density);
        ringPaint.setColor(-3158058);

        // strokePaint is shared by states 1–3. onDraw overwrites its color on each use, while its
        // width stays at whatever the last setStrokeWidth call left.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f * density);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        bounds = new RectF();
    }

    public final void setState(int state) {
        this.state = state;
        // The previous animator is cancelled and dropped first. Leaving state 1 therefore stops
        // it, and calling setState(1) twice replaces the animator instead of running two.
        ValueAnimator animation = this.animator;
        if (animation != null) animation.cancel();
        this.animator = null;

        if (state == 1) {
            ValueAnimator rotation = ValueAnimator.ofFloat(0.0f, 360.0f);
            rotation.setDuration(900L);
            // An INFINITE repeat count means this animator only stops through cancel in setState
            // or in onDetachedFromWindow.
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            // The linear interpolator keeps the value rising at a constant rate, one full 0–360
            // sweep per 900 ms, with no easing at each loop.
            rotation.setInterpolator(new LinearInterpolator());

            rotation.addUpdateListener(new TargetUpdateListener(5, this));
            rotation.start();

            this.animator = rotation;
        }
        // Rotation is reset on every state change, so each new state starts from an unrotated
        // view.
        setRotation(0.0f);
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        ValueAnimator animation = this.animator;
        if (animation != null) animation.cancel();
        this.animator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float w = getWidth();
        float h = getHeight();
        // The radius fits the shorter side and is then inset by 1.2 dp. For example, a 48 × 40 px
        // view at density 2 gives size 20 and r = 20 − 2.4 = 17.6 around center (24, 20).
        float size = Math.min(w, h) / 2.0f;
        float cx = w / 2.0f;
        float cy = h / 2.0f;
        float r = size - 1.2f * density;

        // A state outside 0–3 matches no case and draws nothing.
        switch (state) {
            case 0:
                bounds.set(cx - r, cy - r, cx + r, cy + r);
                canvas.drawArc(bounds, 0.0f, 360.0f, false, ringPaint);
                break;
            case 1:
                bounds.set(cx - r, cy - r, cx + r, r + cy);
                strokePaint.setColor(-1971969);
                canvas.drawArc(bounds, 0.0f, 360.0f, false, strokePaint);
                strokePaint.setColor(-13607174);
                strokePaint.setStrokeWidth(2.2f * density);
                // The highlighted arc starts at -90°, the top of the circle, and spans 100°
                // clockwise over the full track drawn just before it.
                canvas.drawArc(bounds, -90.0f, 100.0f, false, strokePaint);
                fillPaint.setColor(-13607174);
                canvas.drawCircle(cx, cy, density * 3.0f, fillPaint);
                break;
            case 2:
                fillPaint.setColor(-13318311);
                canvas.drawCircle(cx, cy, r, fillPaint);
                Path path = new Path();
                // The check points scale with r. With r = 20 the stroke runs from (cx−8.4, cy+0.4)
                // down to (cx−1.6, cy+7.2), then up to (cx+8.8, cy−6.8).
                path.moveTo(cx - r * 0.42f, cy + r * 0.02f);
                path.lineTo(cx - r * 0.08f, cy + r * 0.36f);
                path.lineTo(cx + r * 0.44f, cy - r * 0.34f);
                strokePaint.setColor(-1);
                strokePaint.setStrokeWidth(2.1f * density);
                canvas.drawPath(path, strokePaint);
                break;
            case 3:
                fillPaint.setColor(-50384);
                canvas.drawCircle(cx, cy, r, fillPaint);
                strokePaint.setColor(-1);
                strokePaint.setStrokeWidth(2.1f * density);
                // Both diagonals span ±0.34 r around the center, so the cross stays well inside
                // the filled disc.
                float r34 = r * 0.34f;
                canvas.drawLine(cx - r34, cy - r34, cx + r34, cy + r34, strokePaint);
                canvas.drawLine(cx + r34, cy - r34, cx - r34, cy + r34, strokePaint);
                break;
        }
    }
}
