/*
 * An open chevron in one colour, pointing by direction: 5 right (next month), 6 left (previous
 * month), 3 up, any other value down.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class ArrowView extends View {
    public final int direction;
    public final Paint paint;
    public final Path path;

    public ArrowView(Context context, int direction, int color) {
        super(context);
        this.direction = direction;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(color);
        this.paint = p;
        this.path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        paint.setStrokeWidth(Math.max(1f, Math.min(w, h) * 0.14f));
        path.reset();
        switch (direction) {
            case 5:
                path.moveTo(w * 0.34f, h * 0.16f);
                path.lineTo(w * 0.68f, h * 0.5f);
                path.lineTo(w * 0.34f, h * 0.84f);
                break;
            case 6:
                path.moveTo(w * 0.66f, h * 0.16f);
                path.lineTo(w * 0.32f, h * 0.5f);
                path.lineTo(w * 0.66f, h * 0.84f);
                break;
            case 3:
                path.moveTo(w * 0.16f, h * 0.66f);
                path.lineTo(w * 0.5f, h * 0.32f);
                path.lineTo(w * 0.84f, h * 0.66f);
                break;
            default:
                path.moveTo(w * 0.16f, h * 0.34f);
                path.lineTo(w * 0.5f, h * 0.68f);
                path.lineTo(w * 0.84f, h * 0.34f);
                break;
        }
        canvas.drawPath(path, paint);
    }
}
