/*
 * Paints a white rounded card sized to the drawable bounds. It adds a one-dp outline only on cards
 * taller than 40 dp, and when showGrip is set, a thin vertical grip bar on the left edge. The host
 * panel supplies dp conversion and the border color. Alpha and color-filter changes go to all
 * three paints together, and the reported outline uses the same corner radius as the fill.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class CardDrawable extends Drawable {
    public final ClipboardPanel host;

    public final float cornerRadius;

    public final boolean showGrip;

    public final Paint fillPaint;

    public final Paint strokePaint;

    public final Paint gripPaint;

    /**
     * Scratch rectangle reused by draw: it first holds the full card and is then overwritten with
     * the grip bounds, so the fill has to be painted before the grip.
     */
    public final RectF rect;

    public CardDrawable(ClipboardPanel panel, float cornerRadius, int gripColor, boolean showGrip) {
        this.host = panel;
        this.cornerRadius = cornerRadius;
        this.showGrip = showGrip;
        // Flag 1 turns on anti-aliasing, and color -1 is opaque white.
        Paint fillPaint = new Paint(1);
        fillPaint.setColor(-1);
        this.fillPaint = fillPaint;
        Paint strokePaint = new Paint(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(panel.dpFloat(1.0F));
        strokePaint.setColor(panel.borderColor);
        this.strokePaint = strokePaint;
        Paint gripPaint = new Paint(1);
        gripPaint.setColor(gripColor);
        this.gripPaint = gripPaint;
        this.rect = new RectF();
    }

    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        float width = this.getBounds().width();
        float height = this.getBounds().height();
        this.rect.set(0.0F, 0.0F, width, height);
        canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.fillPaint);
        ClipboardPanel panel = this.host;
        // Only taller cards get an outline.
        if (height > panel.dpFloat(40.0F)) {
            // The outline rectangle is pulled in by half a unit on every side, which keeps more of
            // the stroke (centred on its path) inside the bounds instead of clipped at the edge.
            canvas.drawRoundRect(
                    new RectF(0.5F, 0.5F, width - 0.5F, height - 0.5F),
                    this.cornerRadius,
                    this.cornerRadius,
                    this.strokePaint);
        }

        if (this.showGrip) {
            float gripWidth = panel.dpFloat(3.0F);
            float top = panel.dpFloat(16.0F);
            float bottom = height - panel.dpFloat(16.0F);
            // The grip runs from 16 dp below the top to 16 dp above the bottom, so a card 32 dp
            // tall or less gets no grip. Example: with a dp factor of 2 and a height of 100 px,
            // top is 32 and bottom is 68.
            if (bottom > top) {
                this.rect.set(0.0F, top, gripWidth, bottom);
                canvas.drawRoundRect(this.rect, gripWidth, gripWidth, this.gripPaint);
                // The round rect rounds all four corners. Repainting its left half as a plain
                // rectangle squares off the corners that touch the card edge, leaving only the
                // right side rounded.
                canvas.drawRect(0.0F, top, gripWidth / 2.0F, bottom, this.gripPaint);
            }
        }

    }

    public final void setAlpha(int alpha) {
        this.fillPaint.setAlpha(alpha);
        this.gripPaint.setAlpha(alpha);
        this.strokePaint.setAlpha(alpha);
    }

    public final void setColorFilter(ColorFilter colorFilter) {
        this.fillPaint.setColorFilter(colorFilter);
        this.gripPaint.setColorFilter(colorFilter);
        this.strokePaint.setColorFilter(colorFilter);
    }

    public final int getOpacity() {
        // The rounded corners leave transparent pixels, and setAlpha can lower the opacity of
        // every paint.
        return PixelFormat.TRANSLUCENT;
    }

    public final void getOutline(Outline outline) {
        Intrinsics.checkNotNullParameter(outline, "outline");
        // Uses the same radius as draw, so shadows and outline clipping match the painted corners.
        outline.setRoundRect(0, 0, this.getBounds().width(), this.getBounds().height(), this.cornerRadius);
    }
}
