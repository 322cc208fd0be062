/*
 * Custom view that draws a count-based progress ring. It draws a full circular track, then a
 * rounded arc sweeping clockwise from the top for the completed fraction, then the text
 * "progress/total" centred inside. Progress and total are final, so showing a different count
 * needs a new view.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public final class CountRingView extends View {
    public final int progress;
    public final int total;
    public final Paint trackPaint;
    public final Paint progressPaint;
    public final Paint textPaint;

    public CountRingView(Context context, int progress, int total) {
        super(context);
        this.progress = progress;
        this.total = total;
        // Both ring paints use the same 6.5dp stroke, so the arc lies exactly over the track.
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(dp(6.5f));
        trackPaint.setColor(527988864);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dp(6.5f));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(-13607174);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(-14935010);
        textPaint.setTextSize(dp(15.0f));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // Converts a dp value to pixels.
    public final float dp(float value) {
        return getResources().getDisplayMetrics().density * value;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        float fraction;
        // The ring's rectangle is inset 4dp on each side. Half the 6.5dp stroke, about 3.25dp,
        // falls outside the path, so this keeps the stroke inside the view bounds.
        RectF bounds = new RectF(dp(4.0f), dp(4.0f), getWidth() - dp(4.0f), getHeight() - dp(4.0f));
        canvas.drawArc(bounds, 0.0f, 360.0f, false, this.trackPaint);
        int current = this.progress;
        int max = this.total;
        // A total of zero or less gives an empty ring instead of dividing by zero. Example: 3/12
        // gives fraction = 0.25, a 90-degree arc from -90 (the top) to 0 (the right).
        if (max > 0) {
            fraction = (float) current / max;
        } else {
            fraction = 0.0f;
        }
        if (fraction > 0.0f) {
            canvas.drawArc(bounds, -90.0f, fraction * 360.0f, false, this.progressPaint);
        }
        Paint paint = this.textPaint;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Subtracting half of ascent plus descent moves the baseline so the text's vertical middle
        // sits on the view centre. Ascent is negative, so this shifts the baseline down.
        canvas.drawText(current + "/" + max, getWidth() / 2.0f, (getHeight() / 2.0f) - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f), paint);
    }
}
