/*
 * Draws a fixed calendar illustration that scales to fit any view size. Every shape is given in a
 * 196 by 168 design space. onDraw works out one uniform scale factor, centers the scaled artwork
 * and paints in design units. Two reused anti-aliased Paint objects do the work, one for fills and
 * one for outlines. fillRoundRect and drawBars set the fill color on each call, while the stroke
 * color, width and dash effect are shared state that onDraw sets before each outline.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class CalendarIconView extends View {
    public final Paint fillPaint;
    public final Paint strokePaint;

    public CalendarIconView(Context context) {
        super(context);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        this.fillPaint = fill;
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint = stroke;
    }

    public static final void drawBars(CalendarIconView view, Canvas canvas, float top, int barColor, int markColor, int lineColor) {
        view.fillRoundRect(canvas, 46.0f, top, 150.0f, top + 20.0f, 7.0f, barColor);
        view.fillRoundRect(canvas, 46.0f, top + 3.0f, 50.0f, top + 17.0f, 2.0f, markColor);
        view.fillRoundRect(canvas, 58.0f, top + 5.0f, 118.0f, top + 8.4f, 1.8f, lineColor);
        view.fillRoundRect(canvas, 58.0f, top + 12.0f, 96.0f, top + 15.4f, 1.8f, lineColor);
    }

    public final void fillRoundRect(Canvas canvas, float left, float top, float right, float bottom, float radius, int color) {
        this.fillPaint.setColor(color);
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, this.fillPaint);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = getWidth();
        float height = getHeight();
        // Returning early for an empty view avoids a zero scale factor.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // The smaller ratio keeps the aspect ratio. For example, a 392 by 168 view gets min(2, 1)
        // = 1, and the artwork is shifted right by (392 - 196) / 2 = 98.
        float scale = Math.min(width / 196.0f, height / 168.0f);
        canvas.save();
        canvas.translate((width - (196.0f * scale)) / 2.0f, (height - (168.0f * scale)) / 2.0f);
        canvas.scale(scale, scale);
        // The nested save and restore limit the 8 degree counterclockwise tilt about (76, 92) to
        // the back card.
        canvas.save();
        canvas.rotate(-8.0f, 76.0f, 92.0f);
        fillRoundRect(canvas, 12.0f, 30.0f, 132.0f, 154.0f, 28.0f, -1380097);
        canvas.restore();
        // The first card is offset 2 right and 4 down behind the white card, so it shows as an
        // edge along the right and bottom.
        fillRoundRect(canvas, 36.0f, 16.0f, 164.0f, 144.0f, 19.0f, 337386526);
        fillRoundRect(canvas, 34.0f, 12.0f, 162.0f, 140.0f, 19.0f, -1);
        this.strokePaint.setColor(-1446411);
        this.strokePaint.setStrokeWidth(1.2f);
        canvas.drawRoundRect(new RectF(34.0f, 12.0f, 162.0f, 140.0f), 19.0f, 19.0f, this.strokePaint);
        // The header band runs from y 12 to 31, and its quadratic corners trace the card's top
        // corners.
        Path path = new Path();
        path.moveTo(34.0f, 31.0f);
        path.lineTo(34.0f, 24.0f);
        path.quadTo(34.0f, 12.0f, 46.0f, 12.0f);
        path.lineTo(150.0f, 12.0f);
        path.quadTo(162.0f, 12.0f, 162.0f, 24.0f);
        path.lineTo(162.0f, 31.0f);
        path.close();
        this.fillPaint.setColor(-13607174);
        canvas.drawPath(path, this.fillPaint);
        this.fillPaint.setColor(-855638017);
        canvas.drawCircle(47.0f, 22.0f, 3.4f, this.fillPaint);
        fillRoundRect(canvas, 57.0f, 19.6f, 104.0f, 24.4f, 2.4f, -637534209);
        fillRoundRect(canvas, 146.0f, 18.0f, 154.0f, 26.0f, 3.0f, 1728053247);
        drawBars(this, canvas, 44.0f, -1182977, -13607174, -4601611);
        drawBars(this, canvas, 72.0f, -3356, -1016566, -801126);
        this.strokePaint.setColor(-3418650);
        this.strokePaint.setStrokeWidth(1.4f);
        // The dash effect is cleared right after the dashed outline because strokePaint is reused
        // for the solid plus sign.
        this.strokePaint.setPathEffect(new DashPathEffect(new float[]{5.0f, 4.0f}, 0.0f));
        canvas.drawRoundRect(new RectF(46.0f, 100.0f, 150.0f, 120.0f), 7.0f, 7.0f, this.strokePaint);
        this.strokePaint.setPathEffect(null);
        this.fillPaint.setColor(-13607174);
        canvas.drawCircle(157.0f, 133.0f, 19.0f, this.fillPaint);
        this.strokePaint.setColor(-1);
        this.strokePaint.setStrokeWidth(2.6f);
        canvas.drawLine(157.0f, 124.0f, 157.0f, 142.0f, this.strokePaint);
        canvas.drawLine(148.0f, 133.0f, 166.0f, 133.0f, this.strokePaint);
        // This restore matches the first save and undoes the translate and scale.
        canvas.restore();
    }
}
