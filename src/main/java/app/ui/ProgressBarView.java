/*
 * Plain View drawing a horizontal bar: a full-size rounded track and, over it, a rounded fill
 * whose width is progress times the view width.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressBarView extends View {
    public float progress;
    public final Paint trackPaint;
    public final Paint fillPaint;
    public final float radius;

    public ProgressBarView(Context context) {
        super(context);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(-1184270);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(-13607174);
        // Corner radius is 3 dp in pixels, for example 8.25 px at density 2.75.
        this.radius = context.getResources().getDisplayMetrics().density * 3.0f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float height = getHeight();
        canvas.drawRoundRect(0.0f, 0.0f, getWidth(), height, this.radius, this.radius, this.trackPaint);
        // With a width of 300 px and progress 0.4 the fill is 120 px; progress 0 or below draws
        // only the track.
        float width = getWidth() * this.progress;
        if (width <= 0.0f) {
            return;
        }
        canvas.drawRoundRect(0.0f, 0.0f, width, height, this.radius, this.radius, this.fillPaint);
    }
}
