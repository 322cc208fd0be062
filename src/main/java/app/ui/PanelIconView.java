/*
 * Draws one of a fixed set of line icons, chosen by a string key, in a single colour, scaling a
 * 24-unit design grid to whatever size the view is laid out at. The constructor builds one
 * round-capped stroke paint that onDraw reuses on every frame, setting its colour and style before
 * drawing. Cases that change the stroke width or style set them back before leaving, so the next
 * draw starts again from the base 1.9 stroke. The panel argument only supplies the Context.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class PanelIconView extends View {

    /**
     * Key compared against the case labels in onDraw; any key not listed draws the fallback
     * circle. It must be non-null, because a switch on a String dereferences it.
     */
    public final String icon;

    public final int color;

    /**
     * Shared by every draw and changed during onDraw, so any case that alters width or style has
     * to restore it.
     */
    public final Paint paint;

    public PanelIconView(ClipboardPanel panel, String icon, int color) {
        super(panel.getContext());
        this.icon = icon;
        this.color = color;

        // The 1.9 width is in grid units because the canvas is scaled before drawing, so on a
        // 48-pixel view it strokes about 3.8 pixels.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.9f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint = paint;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        super.onDraw(canvas);
        // Paired with the restore at the end, so the scale below does not carry over to anything
        // drawn later on the same canvas.
        canvas.save();

        // Icons are drawn on a 24x24 grid scaled to the view size
        canvas.scale(this.getWidth() / 24f, this.getHeight() / 24f);

        // Colour is applied on every draw rather than once in the constructor, so the paint always
        // matches the field at draw time.
        int color = this.color;
        Paint paint = this.paint;
        paint.setColor(color);
        // Forces stroke style at the start of each draw, whatever the previous case left behind.
        paint.setStyle(Paint.Style.STROKE);

        switch (this.icon) {
            case "check":
                Path checkPath = new Path();
                checkPath.moveTo(5.0f, 12.5f);
                checkPath.lineTo(10.0f, 17.0f);
                checkPath.lineTo(19.0f, 7.0f);
                paint.setStyle(Paint.Style.STROKE);
                // The check mark is drawn heavier at 2.6, then reset to 1.9 because the paint is
                // shared with every other icon.
                paint.setStrokeWidth(2.6f);
                canvas.drawPath(checkPath, paint);
                paint.setStrokeWidth(1.9f);
                break;
            case "close":
                canvas.drawLine(6.0f, 6.0f, 18.0f, 18.0f, paint);
                canvas.drawLine(6.0f, 18.0f, 18.0f, 6.0f, paint);
                break;
            case "plus":
                canvas.drawLine(5.0f, 12.0f, 19.0f, 12.0f, paint);
                canvas.drawLine(12.0f, 5.0f, 12.0f, 19.0f, paint);
                break;
            case "arrow":
                canvas.drawLine(4.5f, 12.0f, 19.0f, 12.0f, paint);
                Path arrowHead = new Path();
                arrowHead.moveTo(13.0f, 6.0f);
                arrowHead.lineTo(19.0f, 12.0f);
                arrowHead.lineTo(13.0f, 18.0f);
                canvas.drawPath(arrowHead, paint);
                break;
            case "bell":
                Path bellPath = new Path();
                bellPath.moveTo(6.0f, 16.5f);
                bellPath.lineTo(6.0f, 11.0f);
                bellPath.cubicTo(6.0f, 7.7f, 8.7f, 5.0f, 12.0f, 5.0f);
                bellPath.cubicTo(15.3f, 5.0f, 18.0f, 7.7f, 18.0f, 11.0f);
                bellPath.lineTo(18.0f, 16.5f);
                bellPath.lineTo(19.4f, 18.3f);
                bellPath.lineTo(4.6f, 18.3f);
                bellPath.close();
                canvas.drawPath(bellPath, paint);
                // The bottom half of an oval (0 to 180 degrees) just below the body's base at y
                // 18.3 forms the clapper.
                canvas.drawArc(new RectF(9.6f, 18.6f, 14.4f, 22.0f), 0.0f, 180.0f, false, paint);
                break;
            case "pin":
                Path pinPath = new Path();
                pinPath.moveTo(12.0f, 21.0f);
                pinPath.cubicTo(12.0f, 21.0f, 19.0f, 14.9f, 19.0f, 10.0f);
                pinPath.cubicTo(19.0f, 6.1f, 15.9f, 3.0f, 12.0f, 3.0f);
                pinPath.cubicTo(8.1f, 3.0f, 5.0f, 6.1f, 5.0f, 10.0f);
                pinPath.cubicTo(5.0f, 14.9f, 12.0f, 21.0f, 12.0f, 21.0f);
                pinPath.close();
                canvas.drawPath(pinPath, paint);
                canvas.drawCircle(12.0f, 10.0f, 2.4f, paint);
                break;
            case "clipboard":
                canvas.drawRoundRect(new RectF(7.0f, 5.0f, 17.0f, 20.0f), 2.4f, 2.4f, paint);
                canvas.drawRoundRect(new RectF(9.6f, 3.0f, 14.4f, 6.4f), 1.4f, 1.4f, paint);
                break;
            case "clock":
                canvas.drawCircle(12.0f, 12.0f, 8.5f, paint);
                Path clockHands = new Path();
                clockHands.moveTo(12.0f, 7.5f);
                clockHands.lineTo(12.0f, 12.0f);
                clockHands.lineTo(15.0f, 13.8f);
                canvas.drawPath(clockHands, paint);
                break;
            case "chart":
                canvas.drawLine(5.0f, 19.5f, 19.5f, 19.5f, paint);
                canvas.drawLine(7.5f, 19.5f, 7.5f, 13.0f, paint);
                canvas.drawLine(12.0f, 19.5f, 12.0f, 8.0f, paint);
                canvas.drawLine(16.5f, 19.5f, 16.5f, 11.0f, paint);
                break;
            case "palette":
                canvas.drawCircle(9.0f, 10.0f, 3.4f, paint);
                canvas.drawCircle(15.5f, 10.0f, 3.4f, paint);
                canvas.drawCircle(12.2f, 15.5f, 3.4f, paint);
                break;
            case "bolt":
                Path boltPath = new Path();
                boltPath.moveTo(13.6f, 2.4f);
                boltPath.lineTo(5.4f, 13.4f);
                boltPath.lineTo(10.7f, 13.4f);
                boltPath.lineTo(9.7f, 21.6f);
                boltPath.lineTo(18.4f, 10.2f);
                boltPath.lineTo(13.0f, 10.2f);
                boltPath.close();
                // Only the bolt is filled, and the style goes back to STROKE immediately
                // afterwards for later draws.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(boltPath, paint);
                paint.setStyle(Paint.Style.STROKE);
                break;
            default:
                // An unknown key still shows something: a circle of radius 9 centred on the grid.
                // The scale is not uniform, so on a 48x36 view (2 by 1.5) this circle becomes an
                // ellipse.
                canvas.drawCircle(12.0f, 12.0f, 9.0f, paint);
                break;
        }

        canvas.restore();
    }
}
