/*
 * Draws an animated check mark driven by progress from 0 to 1. First the outline color blends
 * toward the fill color, then a filled dot grows from the centre, then a white tick is stroked
 * along its path. The stages overlap, so a middle value shows several of them at once. The paper
 * theme swaps circles for rounded squares and uses different colors, and forceFinished starts the
 * view at the finished state.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.View;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Intrinsics;

public final class CheckProgressView extends View {
    public final ClipboardPanel host;

    public final boolean paperStyle;

    /**
     * Starts at 0 unless forceFinished is set. onDraw reads it on every frame, so a new value
     * shows up on the next redraw.
     */
    public float progress;

    public ValueAnimator animator;

    public final Paint ringPaint;

    public final Paint dotPaint;

    public final Paint tickPaint;

    public final float strokeWidth;

    public final int idleColor;

    public final Path checkPath;

    public final PathMeasure checkMeasure;

    public final Path segmentPath;

    public CheckProgressView(ClipboardPanel panel, boolean forceFinished) {
        super(panel.getContext());
        String theme = panel.theme;
        host = panel;
        if (forceFinished) {
            progress = 1.0F;
        }

        strokeWidth = panel.dpFloat(Intrinsics.areEqual(theme, "paper") ? 1.8F : 1.5F);
        paperStyle = Intrinsics.areEqual(theme, "paper");
        idleColor =
                paperStyle ? Color.rgb(221, 213, 203) : Color.rgb(210, 216, 228);
        Paint ringPaint = new Paint(1);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        this.ringPaint = ringPaint;
        Paint dotPaint = new Paint(1);
        // The dot color is also the end point of the outline blend, so at full progress the ring
        // matches the fill.
        dotPaint.setColor(paperStyle ? panel.primaryTextColor : panel.highlightColor);
        this.dotPaint = dotPaint;
        Paint tickPaint = new Paint(1);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(panel.dpFloat(1.9F));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(-1);
        this.tickPaint = tickPaint;
        this.checkPath = new Path();
        this.checkMeasure = new PathMeasure();
        this.segmentPath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        super.onDraw(canvas);
        // Half the stroke is subtracted so the centred outline stays inside the view. A view too
        // small for this gives a radius at or below 0 and draws nothing.
        float radius = Math.min(
                this.getWidth(), this.getHeight()) / 2.0F - this.strokeWidth / 2.0F;
        if (!(radius <= 0.0F)) {
            float cx = (float) this.getWidth() / 2.0F;
            float cy = (float) this.getHeight() / 2.0F;
            // In paper style only, the corner size is 32% of half the width. Example: a width of
            // 44 px gives 22 * 0.32 = 7.04.
            float cornerSize = this.paperStyle ? (float) this.getWidth() / 2.0F * 0.32F : 0.0F;
            // Outline fades from the idle color to the fill color during the first half.
            float ringProgress = RangesKt.coerceIn(this.progress / 0.5F, 0.0F, 1.0F);
            int strokeColor = ClipboardPanel.blendColor(this.host, this.idleColor, this.dotPaint.getColor(), ringProgress);
            this.ringPaint.setColor(strokeColor);
            if (this.paperStyle) {
                canvas.drawRoundRect(
                        new RectF(
                                cx - radius,
                                cy - radius,
                                cx + radius,
                                cy + radius),
                        cornerSize,
                        cornerSize,
                        this.ringPaint);
            } else {
                canvas.drawCircle(cx, cy, radius, this.ringPaint);
            }

            // The dot appears at progress 0.12 and reaches full size at 0.62. Example: progress
            // 0.37 gives (0.37 - 0.12) / 0.5 = 0.5, so the dot is half the radius.
            float dotProgress = RangesKt.coerceIn((this.progress - 0.12F) / 0.5F, 0.0F, 1.0F);
            if (dotProgress > 0.0F) {
                float dotRadius = radius * dotProgress;
                if (this.paperStyle) {
                    RectF dotRect =
                            new RectF(
                                    cx - dotRadius,
                                    cy - dotRadius,
                                    cx + dotRadius,
                                    cy + dotRadius);
                    // The dot's corner radius scales with its size, so the small square keeps the
                    // outline's shape.
                    float dotCorner = cornerSize * dotProgress;
                    canvas.drawRoundRect(dotRect, dotCorner, dotCorner, this.dotPaint);
                } else {
                    canvas.drawCircle(cx, cy, dotRadius, this.dotPaint);
                }
            }

            // The tick starts at progress 0.34 and is complete at 1.0. Example: at 0.67, (0.67 -
            // 0.34) / 0.66 = 0.5, so half its length is drawn.
            float drawProgress = RangesKt.coerceIn((this.progress - 0.34F) / 0.66F, 0.0F, 1.0F);
            if (drawProgress > 0.0F) {
                // Tick points sit on a 22-unit grid scaled by the width alone, so the view's
                // height does not affect the tick.
                float k = (float) this.getWidth() / 22.0F;
                this.checkPath.reset();
                this.checkPath.moveTo(6.1F * k, 11.3F * k);
                this.checkPath.lineTo(9.5F * k, 14.7F * k);
                this.checkPath.lineTo(15.9F * k, 7.9F * k);
                this.checkMeasure.setPath(this.checkPath, false);
                this.segmentPath.reset();
                // getSegment copies the first drawProgress fraction of the path length into
                // segmentPath, and true makes the segment begin with a move to its start.
                this.checkMeasure.getSegment(
                        0.0F,
                        this.checkMeasure.getLength() * drawProgress,
                        this.segmentPath,
                        true);
                canvas.drawPath(this.segmentPath, this.tickPaint);
            }

        }
    }
}
