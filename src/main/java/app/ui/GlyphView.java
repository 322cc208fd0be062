/*
 * Draws one of twenty stroked line glyphs, chosen by an integer type, scaled to whatever size the
 * view is laid out at. The setters store type, tint and stroke scale and call invalidate, and
 * onDraw reads all three on every pass, so the order of setter calls doesn't matter. One Paint,
 * Path and RectF are created in the constructor and reused by every draw, and each glyph case
 * rebuilds the path from scratch. Coordinates are fractions of width and height, or of the smaller
 * side s for radii and stroke widths, so a non-square view stretches some glyphs.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;

public final class GlyphView extends View {
    public final Paint paint;
    /**
     * Scratch path, cleared at the start of onDraw and again between separate drawPath calls
     * within one glyph.
     */
    public final Path path;
    /**
     * Scratch rectangle for arcs and rounded rectangles, overwritten by each case before use.
     */
    public final RectF bounds;

    /**
     * Glyph selector: 0 to 19 each pick a shape, and any other value, negative included, falls to
     * the default horizontal line.
     */
    public int type;
    public int tint;
    /**
     * Multiplier on every stroke width; it starts at 1, and setStrokeScale stores only what coerceIn
     * returns for the bounds 0.5 and 2.
     */
    public float strokeScale;

    public GlyphView(Context context, int type) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.type = type;
        this.tint = -8022613;
        this.strokeScale = 1f;
        // Round caps and joins keep the open line ends and corners of the glyphs rounded.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(tint);
        this.paint = p;
        this.path = new Path();
        this.bounds = new RectF();
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
        // No paint change is needed here because onDraw reads type on every pass.
        invalidate();
    }

    public final int getTint() {
        return tint;
    }

    public final void setTint(int tint) {
        this.tint = tint;
        // The paint color is set here too, though onDraw also copies tint into the paint before
        // drawing.
        paint.setColor(tint);
        invalidate();
    }

    public final float getStrokeScale() {
        return strokeScale;
    }

    public final void setStrokeScale(float s) {
        float clamped = RangesKt.coerceIn(s, 0.5f, 2f);
        // Returning early when the stored value is unchanged avoids a redraw for a repeated input.
        if (strokeScale == clamped) return;
        strokeScale = clamped;
        invalidate();
    }

    // Draws the stroked glyph selected by type, sized from the smaller side of the view.
    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float w = getWidth();
        float h = getHeight();
        // Before layout, or for a zero-size view, there is nothing to fit the glyph into, so
        // drawing is skipped.
        if (w <= 0 || h <= 0) return;
        // Radii and stroke widths use the smaller side so round shapes stay inside the view; e.g.
        // a 100 by 60 view gives s = 60, cx = 50, cy = 30.
        float s = Math.min(w, h);
        float cx = w / 2f;
        float cy = h / 2f;
        paint.setColor(tint);
        // Cases 0 and 19 switch the paint to FILL for dots, so style and color are reset here to
        // keep the next frame's strokes from being filled.
        paint.setStyle(Paint.Style.STROKE);
        // Base stroke width: with s = 60 and scale 1 this is 60 × 0.086 = 5.16 px; case 0
        // overrides it with the larger factor 0.092.
        paint.setStrokeWidth(s * 0.086f * strokeScale);
        Path p = path;
        // The path persists between frames, so it must be emptied before this glyph's segments are
        // added.
        p.reset();
        switch (type) {
            case 0:
                float baseY = h * 0.74f;
                paint.setStrokeWidth(s * 0.092f * strokeScale);
                // Three concentric arcs sharing the center (cx, baseY); for s = 60 the radii are
                // 27.6, 18 and 8.7.
                float[] radii = new float[]{0.46f * s, 0.30f * s, 0.145f * s};
                for (float r : radii) {
                    bounds.set(cx - r, baseY - r, cx + r, baseY + r);
                    // Android measures angles clockwise from the positive x axis with y pointing
                    // down, so 205° to 335° is a 130° sweep centered on 270°, straight up, leaving
                    // each arc open toward the dot below.
                    p.addArc(bounds, 205f, 130f);
                }
                canvas.drawPath(p, paint);
                // FILL makes the center dot solid; the style reset at the top of onDraw restores
                // STROKE on the next draw.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, baseY, s * 0.050f, paint);
                return;

            case 1:
                float centerRadius = s * 0.27f;
                p.addCircle(cx, cy, centerRadius, Path.Direction.CW);
                float innerR = centerRadius + s * 0.05f;
                float outerR = centerRadius + s * 0.14f;
                // Eight spokes at 45° steps, each running radially from 0.05s to 0.14s outside the
                // circle; for s = 100 the circle radius is 27 and each spoke spans radius 32 to
                // 41, leaving a 5 px gap.
                for (int i = 0; i < 8; i++) {
                    double rad = Math.toRadians(i * 45);
                    float dx = (float) Math.cos(rad);
                    float dy = (float) Math.sin(rad);
                    p.moveTo(cx + innerR * dx, cy + innerR * dy);
                    p.lineTo(cx + outerR * dx, cy + outerR * dy);
                }
                canvas.drawPath(p, paint);
                return;

            case 2:
                float left = w * 0.22f;
                float right = w * 0.78f;
                float top = h * 0.12f;
                // Closed outline: straight edges from the top center out and down both sides to
                // mid-height, then two cubic curves meeting at the bottom point 0.90h.
                p.moveTo(cx, top);
                p.lineTo(right, h * 0.27f);
                p.lineTo(right, h * 0.50f);
                p.cubicTo(right, h * 0.72f, w * 0.64f, h * 0.84f, cx, h * 0.90f);
                p.cubicTo(w * 0.36f, h * 0.84f, left, h * 0.72f, left, h * 0.50f);
                p.lineTo(left, h * 0.27f);
                p.close();
                canvas.drawPath(p, paint);
                return;

            case 3:
                float startY = h * 0.24f;
                float gap = h * 0.26f;
                // Three lines at y = 0.24h, 0.50h and 0.76h, all starting at 0.16w, with right
                // ends at 0.84w, 0.70w and 0.56w, so each is shorter than the one above.
                for (int line = 0; line < 3; line++) {
                    float y = startY + line * gap;
                    p.moveTo(w * 0.16f, y);
                    p.lineTo(w * (0.84f - line * 0.14f), y);
                }
                canvas.drawPath(p, paint);
                return;

            case 4:
                // Built from separate moveTo subpaths: a top bar, a raised tab over its middle,
                // and an open tapered body below whose bottom spans 0.30w to 0.70w.
                p.moveTo(w * 0.16f, h * 0.26f);
                p.lineTo(w * 0.84f, h * 0.26f);
                p.moveTo(w * 0.38f, h * 0.26f);
                p.lineTo(w * 0.38f, h * 0.16f);
                p.lineTo(w * 0.62f, h * 0.16f);
                p.lineTo(w * 0.62f, h * 0.26f);
                p.moveTo(w * 0.24f, h * 0.30f);
                p.lineTo(w * 0.30f, h * 0.86f);
                p.lineTo(w * 0.70f, h * 0.86f);
                p.lineTo(w * 0.76f, h * 0.30f);
                canvas.drawPath(p, paint);
                return;

            case 5:
                // A vertical stem with a V-shaped head whose tip at 0.60h sits just below the stem
                // end, over an open tray from 0.72h to 0.86h.
                p.moveTo(cx, h * 0.12f);
                p.lineTo(cx, h * 0.58f);
                p.moveTo(w * 0.33f, h * 0.44f);
                p.lineTo(cx, h * 0.60f);
                p.lineTo(w * 0.67f, h * 0.44f);
                p.moveTo(w * 0.18f, h * 0.72f);
                p.lineTo(w * 0.18f, h * 0.86f);
                p.lineTo(w * 0.82f, h * 0.86f);
                p.lineTo(w * 0.82f, h * 0.72f);
                canvas.drawPath(p, paint);
                return;

            case 6:
                // Flat at 0.52h on both ends, with one peak up to 0.22h and one dip down to 0.80h
                // between them.
                p.moveTo(w * 0.10f, h * 0.52f);
                p.lineTo(w * 0.32f, h * 0.52f);
                p.lineTo(w * 0.42f, h * 0.22f);
                p.lineTo(w * 0.56f, h * 0.80f);
                p.lineTo(w * 0.66f, h * 0.52f);
                p.lineTo(w * 0.90f, h * 0.52f);
                canvas.drawPath(p, paint);
                return;

            case 7:
                // Open chevron whose point sits at 0.66w, mid-height.
                p.moveTo(w * 0.40f, h * 0.22f);
                p.lineTo(w * 0.66f, h * 0.50f);
                p.lineTo(w * 0.40f, h * 0.78f);
                canvas.drawPath(p, paint);
                return;

            case 8:
                float bodyTop = h * 0.22f;
                float bodyRadius = s * 0.11f;
                bounds.set(w * 0.22f, bodyTop, w * 0.78f, h * 0.88f);
                // The rounded body is stroked first, then the path is reset so the second drawPath
                // strokes only the tab above it instead of stroking the body again; the other
                // two-part glyphs follow the same pattern.
                p.addRoundRect(bounds, bodyRadius, bodyRadius, Path.Direction.CW);
                canvas.drawPath(p, paint);
                p.reset();
                p.moveTo(w * 0.37f, bodyTop);
                p.lineTo(w * 0.37f, h * 0.11f);
                p.lineTo(w * 0.63f, h * 0.11f);
                p.lineTo(w * 0.63f, bodyTop);
                canvas.drawPath(p, paint);
                return;

            case 9:
                // The shaft ends at 0.80w while the arrowhead tip is at 0.83w, so the shaft's
                // round cap sits inside the head.
                p.moveTo(w * 0.17f, cy);
                p.lineTo(w * 0.80f, cy);
                p.moveTo(w * 0.56f, h * 0.28f);
                p.lineTo(w * 0.83f, cy);
                p.lineTo(w * 0.56f, h * 0.72f);
                canvas.drawPath(p, paint);
                return;

            case 10:
                float radius = s * 0.30f;
                bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
                float startAngle = 40f;
                // A 280° arc from 40° ends at 320°, leaving an 80° gap on the right side.
                p.addArc(bounds, startAngle, 280f);
                canvas.drawPath(p, paint);

                double endRad = Math.toRadians((startAngle + 280f) % 360f);
                float endX = cx + radius * (float) Math.cos(endRad);
                float endY = cy + radius * (float) Math.sin(endRad);
                // (tx, ty) is the unit tangent in the direction the arc sweeps; at 320°, cos =
                // 0.766 and sin = -0.643, so with s = 100 and cx = cy = 50 the end is about
                // (72.98, 30.72) and the tangent is (0.643, 0.766).
                float tx = -(float) Math.sin(endRad);
                float ty = (float) Math.cos(endRad);
                float arrowLength = s * 0.15f;
                float arrowHalf = s * 0.085f;
                p.reset();
                // Both barb ends step back along the tangent by arrowLength and sideways by
                // ±arrowHalf, so the arrowhead's tip lies exactly on the arc end and points along
                // the sweep.
                p.moveTo(endX - tx * arrowLength + ty * arrowHalf, endY - ty * arrowLength - tx * arrowHalf);
                p.lineTo(endX, endY);
                p.lineTo(endX - tx * arrowLength - ty * arrowHalf, endY - ty * arrowLength + tx * arrowHalf);
                canvas.drawPath(p, paint);
                return;

            case 11:
                // Two opposing arrows: the upper one at 0.36h points right and the lower one at
                // 0.64h points left, each shaft stopping short of its head's tip.
                p.moveTo(w * 0.22f, h * 0.36f);
                p.lineTo(w * 0.72f, h * 0.36f);
                p.moveTo(w * 0.60f, h * 0.24f);
                p.lineTo(w * 0.75f, h * 0.36f);
                p.lineTo(w * 0.60f, h * 0.48f);
                p.moveTo(w * 0.78f, h * 0.64f);
                p.lineTo(w * 0.28f, h * 0.64f);
                p.moveTo(w * 0.40f, h * 0.52f);
                p.lineTo(w * 0.25f, h * 0.64f);
                p.lineTo(w * 0.40f, h * 0.76f);
                canvas.drawPath(p, paint);
                return;

            case 12:
                // Outer and inner rounded squares, stroked separately; the corner radii 0.16s and
                // 0.07s follow the smaller side, not the rectangle, so a wide view keeps the same
                // radii.
                bounds.set(w * 0.14f, h * 0.14f, w * 0.86f, h * 0.86f);
                float outer = s * 0.16f;
                p.addRoundRect(bounds, outer, outer, Path.Direction.CW);
                canvas.drawPath(p, paint);
                p.reset();
                bounds.set(w * 0.34f, h * 0.34f, w * 0.66f, h * 0.66f);
                float inner = s * 0.07f;
                p.addRoundRect(bounds, inner, inner, Path.Direction.CW);
                canvas.drawPath(p, paint);
                return;

            case 13:
                p.moveTo(cx, h * 0.88f);
                // Two cubic curves run from the bottom point at 0.88h up to the top center and
                // back, giving an outline pointed at the bottom and rounded at the top; the inner
                // circle sits 0.02s above center.
                p.cubicTo(w * 0.18f, h * 0.50f, w * 0.22f, h * 0.12f, cx, h * 0.12f);
                p.cubicTo(w * 0.78f, h * 0.12f, w * 0.82f, h * 0.50f, cx, h * 0.88f);
                canvas.drawPath(p, paint);
                p.reset();
                p.addCircle(cx, cy - s * 0.020f, s * 0.095f, Path.Direction.CW);
                canvas.drawPath(p, paint);
                return;

            case 14:
                // Dome outline from 0.24w to 0.76w, closed off by a wider base line at 0.66h, with
                // a separate short stroke below it from 0.72h to 0.84h.
                p.moveTo(w * 0.24f, h * 0.66f);
                p.lineTo(w * 0.24f, h * 0.46f);
                p.cubicTo(w * 0.24f, h * 0.24f, w * 0.37f, h * 0.14f, cx, h * 0.14f);
                p.cubicTo(w * 0.63f, h * 0.14f, w * 0.76f, h * 0.24f, w * 0.76f, h * 0.46f);
                p.lineTo(w * 0.76f, h * 0.66f);
                p.moveTo(w * 0.17f, h * 0.66f);
                p.lineTo(w * 0.83f, h * 0.66f);
                p.moveTo(cx, h * 0.72f);
                p.lineTo(cx, h * 0.84f);
                canvas.drawPath(p, paint);
                return;

            case 15:
                p.addCircle(cx, h * 0.33f, s * 0.17f, Path.Direction.CW);
                canvas.drawPath(p, paint);
                p.reset();
                // The oval's box reaches 1.06h, past the bottom edge, but addArc from 180°
                // sweeping 180° draws only its upper half, from 0.54h down to the oval's center at
                // 0.80h, so it stays inside the view.
                bounds.set(w * 0.20f, h * 0.54f, w * 0.80f, h * 1.06f);
                p.addArc(bounds, 180f, 180f);
                canvas.drawPath(p, paint);
                return;

            case 16:
                // Closed quadrilateral widening from 0.16w to 0.58w; a second path then restrokes
                // its left edge and adds a bent stroke below and three short rays to the right.
                p.moveTo(w * 0.16f, h * 0.36f);
                p.lineTo(w * 0.58f, h * 0.20f);
                p.lineTo(w * 0.58f, h * 0.76f);
                p.lineTo(w * 0.16f, h * 0.60f);
                p.close();
                canvas.drawPath(p, paint);
                p.reset();
                p.moveTo(w * 0.16f, h * 0.36f);
                p.lineTo(w * 0.16f, h * 0.60f);
                p.moveTo(w * 0.28f, h * 0.62f);
                p.lineTo(w * 0.32f, h * 0.84f);
                p.lineTo(w * 0.46f, h * 0.84f);
                p.moveTo(w * 0.70f, h * 0.34f);
                p.lineTo(w * 0.84f, h * 0.24f);
                p.moveTo(w * 0.72f, h * 0.48f);
                p.lineTo(w * 0.86f, h * 0.48f);
                p.moveTo(w * 0.70f, h * 0.62f);
                p.lineTo(w * 0.84f, h * 0.72f);
                canvas.drawPath(p, paint);
                return;

            case 17:
                p.moveTo(cx, h * 0.10f);
                // Each quadratic curve goes from one extreme point to the next with its control
                // point 0.05s off center, giving four points at 0.10 and 0.90 of width and height
                // joined by concave sides.
                p.quadTo(cx + s * 0.05f, cy - s * 0.05f, w * 0.90f, cy);
                p.quadTo(cx + s * 0.05f, cy + s * 0.05f, cx, h * 0.90f);
                p.quadTo(cx - s * 0.05f, cy + s * 0.05f, w * 0.10f, cy);
                p.quadTo(cx - s * 0.05f, cy - s * 0.05f, cx, h * 0.10f);
                p.close();
                canvas.drawPath(p, paint);
                return;

            case 18:
                p.addCircle(cx, cy, s * 0.34f, Path.Direction.CW);
                canvas.drawPath(p, paint);
                p.reset();
                // Two strokes from 0.16s above center: straight down to 0.04s below center, then
                // to the right and down; the surrounding circle has radius 0.34s.
                p.moveTo(cx, cy - s * 0.16f);
                p.lineTo(cx, cy + s * 0.04f);
                p.lineTo(cx + s * 0.14f, cy + s * 0.11f);
                canvas.drawPath(p, paint);
                return;

            case 19:
                // Box 0.66s wide and 0.63s tall, shifted 0.03s below center so the tabs rising
                // 0.10s above its top stay in view.
                float calLeft = cx - s * 0.33f;
                float calTop = cy - s * 0.30f;
                float calRight = cx + s * 0.33f;
                float calBottom = cy + s * 0.33f;
                bounds.set(calLeft, calTop, calRight, calBottom);
                float calRadius = s * 0.09f;
                p.addRoundRect(bounds, calRadius, calRadius, Path.Direction.CW);
                canvas.drawPath(p, paint);
                // drawLine uses the current paint, so these strokes share the glyph's width and
                // round caps; the tabs are inset 0.18s from each side and cross the top edge.
                canvas.drawLine(calLeft + s * 0.18f, calTop - s * 0.10f, calLeft + s * 0.18f, calTop + s * 0.06f, paint);
                canvas.drawLine(calRight - s * 0.18f, calTop - s * 0.10f, calRight - s * 0.18f, calTop + s * 0.06f, paint);
                canvas.drawLine(calLeft, calTop + s * 0.13f, calRight, calTop + s * 0.13f, paint);
                paint.setStyle(Paint.Style.FILL);
                // row steps along x and col along y, giving three columns at 0.13s, 0.33s and
                // 0.53s from the left edge and two rows at 0.25s and 0.38s below the top.
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 2; col++) {
                        canvas.drawCircle(calLeft + s * 0.13f + row * s * 0.20f,
                                calTop + s * 0.13f + s * 0.12f + col * s * 0.13f, s * 0.028f, paint);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                return;

            default:
                // Any unmatched type, negative values included, draws a single centered horizontal
                // line.
                p.moveTo(w * 0.15f, cy);
                p.lineTo(w * 0.85f, cy);
                canvas.drawPath(p, paint);
        }
    }
}
