/*
 * Draws a ring progress indicator: a full-circle track, a round-capped arc for the fraction in
 * progress, and a bold centred percentage. Paints and stroke width are fixed once in the
 * constructor. onDraw recomputes the reused arc bounds from the current size on every pass, so
 * callers set progress and then invalidate.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import util.Strings;

/** 进度环：圆弧轨道 + 进度弧 + 中心百分数 */
public final class ProgressRingView extends View {
    public final Paint trackPaint, progressPaint, textPaint;
    public final float strokeWidth;

    public final RectF arcBounds = new RectF();

    public ProgressRingView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = 10f * density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xFFEDEDF2);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF305EFA);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF1C1C1E);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30f * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    /** 当前进度 0~1 */
    public float progress;

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Insetting by half the stroke plus one pixel keeps the stroked edge inside the view; a
        // 10dp stroke at density 2 gives an inset of 11px.
        float inset = strokeWidth / 2f + (float) 1f;
        arcBounds.set(inset, inset, w - inset, h - inset);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        if (progress > 0) {
            // Starts at -90 degrees (twelve o'clock) and sweeps clockwise; progress 0.25 gives a
            // 90 degree arc.
            canvas.drawArc(arcBounds, -90, 360f * progress, false, progressPaint);
        }
        // Rounds to the nearest percent: 0.456 gives 45.6 + 0.5 = 46.1, which truncates to 46.
        String label = Strings.formatCount((int) (progress * 100 + 0.5f), "%");
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this centres the glyphs vertically: ascent -28 and descent 8 put
        // the baseline 10px below the middle.
        float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(label, w / 2f, baseline, textPaint);
    }
}
