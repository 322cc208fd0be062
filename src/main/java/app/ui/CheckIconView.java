/*
 * View that draws an open circular arc, with a small filled triangle at the gap, in one color.
 * Both shapes are sized from the view's width and height and from the screen density.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

/** 带三角箭头的圆弧图标。 */
public final class CheckIconView extends View {
    public final Paint strokePaint;

    public final Paint fillPaint;

    public final float density;

    public CheckIconView(@NonNull final Context context) {
        super(context);
        this.density = context.getResources().getDisplayMetrics().density;
        final Paint stroke = new Paint(1);
        stroke.setStyle(Paint.Style.STROKE);
        // The stroke width, the inset and the triangle offsets are all multiples of density, so
        // the icon keeps its proportions across screens.
        stroke.setStrokeWidth(this.density * 1.9f);
        stroke.setColor(-13607174);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint = stroke;
        final Paint fill = new Paint(1);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(-13607174);
        this.fillPaint = fill;
    }

    public final void onDraw(@NonNull final Canvas canvas) {
        final float width = this.getWidth();
        final float height = this.getHeight();
        final float density = this.density;
        // 顶部留口的圆弧，开口处再画一个三角箭头。
        final float inset = 3.2f * density;
        // Android angles start at 3 o'clock and run clockwise, so starting at -55° and sweeping
        // 280° ends at 225°, leaving an 80° gap across the top where the triangle sits.
        canvas.drawArc(new RectF(inset, inset, width - inset, height - inset), -55.0f, 280.0f, false, this.strokePaint);
        final float centerX = width / 2.0f;
        final float tipY = inset + 1.2f * density;
        final Path path = new Path();
        // Offsets are in dp from the top center. At density 2 the inset is 6.4 px and tipY is 8.8
        // px, giving vertices (cx+0.4, 4.4), (cx+6.8, 10.0) and (cx-1.2, 13.6).
        path.moveTo(centerX + 0.2f * density, tipY - 2.2f * density);
        path.lineTo(centerX + 3.4f * density, tipY + 0.6f * density);
        path.lineTo(centerX - 0.6f * density, tipY + 2.4f * density);
        path.close();
        canvas.drawPath(path, this.fillPaint);
    }
}
