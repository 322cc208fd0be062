/*
 * Draws one stroked line glyph of the timetable screens in one colour, picked by kind and scaled
 * to the view's size: 1 plus (add a course), 3 stacked layers (other weeks' courses, my courses),
 * 4 three lines (the settings drawer), 5 and 6 chevrons right and left (the calendar's months),
 * 7 calendar (start date, class times), 8 map pin (classroom), 9 student cap (identity),
 * 10 swap arrows (switch term or week), 11 open book (course), 12 check mark, 13 cross (close),
 * 14 sync arrows (import from the academic system), 15 trash can (clear); any other kind a dot.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Unlike GlyphView, the kind here is final and set only in the constructor, so showing another
 * glyph takes a new view; after construction only the colour can change, through setTint.
 */
public final class IconView extends View {
    /**
     * Glyph selector; kinds without a case below, such as 0 and 2, fall to the default filled dot.
     */
    public final int kind;
    public final Paint paint;
    /**
     * Scratch path reused by every draw; onDraw resets it first so segments from an earlier pass
     * are not stroked again.
     */
    public final Path path;
    /**
     * Scratch rectangle, overwritten by cases 7 and 14 before they use it.
     */
    public final RectF bounds;

    public IconView(Context context, int kind, int color) {
        super(context);
        this.kind = kind;
        // Round caps and joins give line ends and corners rounded tips, since most glyphs are open
        // strokes.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(color);
        this.paint = p;
        this.path = new Path();
        this.bounds = new RectF();
    }

    /**
     * Only the paint colour changes and no colour field is kept, so the constructor's colour is
     * gone once this runs; invalidate makes the next draw use the new colour.
     */
    public void setTint(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Before layout, or at zero size, there is no area to fit a glyph into, so nothing is
        // drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Sizes follow the smaller side; e.g. a 48 by 24 view gives s = 24, cx = 24, cy = 12.
        float s = Math.min(w, h);
        float cx = w / 2f;
        float cy = h / 2f;
        // The default case switches the shared paint to FILL, so style is reset to STROKE on every
        // pass before any path is drawn.
        paint.setStyle(Paint.Style.STROKE);
        // The width never drops below 1 px: with s = 24 it is 2.4 px, but with s = 8 the product
        // 0.8 is raised to 1.
        paint.setStrokeWidth(Math.max(1f, s * 0.1f));
        Path p = path;
        p.reset();
        // Cases only build the path and break, so the single drawPath after the switch strokes all
        // of them; only default returns early, because it draws its circle directly.
        switch (kind) {
            case 1:
                p.moveTo(cx, h * 0.18f);
                p.lineTo(cx, h * 0.82f);
                p.moveTo(w * 0.18f, cy);
                p.lineTo(w * 0.82f, cy);
                break;
            case 3:
                // Three stacked diamonds, the top one closed.
                p.moveTo(cx, h * 0.14f);
                p.lineTo(w * 0.86f, h * 0.34f);
                p.lineTo(cx, h * 0.54f);
                p.lineTo(w * 0.14f, h * 0.34f);
                p.close();
                // Below the closed top shape, the two lower strokes at 0.52h and 0.68h have no
                // close call, so each draws only an open V.
                p.moveTo(w * 0.14f, h * 0.52f);
                p.lineTo(cx, h * 0.72f);
                p.lineTo(w * 0.86f, h * 0.52f);
                p.moveTo(w * 0.14f, h * 0.68f);
                p.lineTo(cx, h * 0.88f);
                p.lineTo(w * 0.86f, h * 0.68f);
                break;
            case 4:
                for (int line = 0; line < 3; line++) {
                    // Three full-width lines at 0.26h, 0.50h and 0.74h.
                    float y = h * (0.26f + line * 0.24f);
                    p.moveTo(w * 0.16f, y);
                    p.lineTo(w * 0.84f, y);
                }
                break;
            case 5:
                // Chevron pointing right (next month).
                p.moveTo(w * 0.34f, h * 0.16f);
                p.lineTo(w * 0.68f, h * 0.5f);
                p.lineTo(w * 0.34f, h * 0.84f);
                break;
            case 6:
                // Chevron pointing left (previous month).
                p.moveTo(w * 0.66f, h * 0.16f);
                p.lineTo(w * 0.32f, h * 0.5f);
                p.lineTo(w * 0.66f, h * 0.84f);
                break;
            case 7:
                // The body spans 0.22h to 0.88h with a divider at 0.42h; both tabs run from 0.12h
                // to 0.30h, crossing the body's top edge.
                bounds.set(w * 0.14f, h * 0.22f, w * 0.86f, h * 0.88f);
                p.addRoundRect(bounds, s * 0.1f, s * 0.1f, Path.Direction.CW);
                p.moveTo(w * 0.14f, h * 0.42f);
                p.lineTo(w * 0.86f, h * 0.42f);
                p.moveTo(w * 0.34f, h * 0.12f);
                p.lineTo(w * 0.34f, h * 0.3f);
                p.moveTo(w * 0.66f, h * 0.12f);
                p.lineTo(w * 0.66f, h * 0.3f);
                break;
            case 8:
                // Two cubics run from the bottom tip at 0.9h to the top centre and back; addCircle
                // then adds the inner ring at 0.4h as a separate contour in the same path.
                p.moveTo(cx, h * 0.9f);
                p.cubicTo(w * 0.16f, h * 0.52f, w * 0.2f, h * 0.1f, cx, h * 0.1f);
                p.cubicTo(w * 0.8f, h * 0.1f, w * 0.84f, h * 0.52f, cx, h * 0.9f);
                p.addCircle(cx, h * 0.4f, s * 0.11f, Path.Direction.CW);
                break;
            case 9:
                // Closed rhombus from 0.08w to 0.92w, then an open U from 0.26w to 0.74w whose
                // bottom curves toward the control point at 0.88h.
                p.moveTo(w * 0.08f, h * 0.4f);
                p.lineTo(cx, h * 0.2f);
                p.lineTo(w * 0.92f, h * 0.4f);
                p.lineTo(cx, h * 0.6f);
                p.close();
                p.moveTo(w * 0.26f, h * 0.5f);
                p.lineTo(w * 0.26f, h * 0.72f);
                p.quadTo(cx, h * 0.88f, w * 0.74f, h * 0.72f);
                p.lineTo(w * 0.74f, h * 0.5f);
                break;
            case 10:
                // The upper arrow at 0.34h points right and the lower one at 0.66h points left;
                // each shaft stops 0.02w short of its head's tip.
                p.moveTo(w * 0.16f, h * 0.34f);
                p.lineTo(w * 0.82f, h * 0.34f);
                p.moveTo(w * 0.66f, h * 0.18f);
                p.lineTo(w * 0.84f, h * 0.34f);
                p.lineTo(w * 0.66f, h * 0.5f);
                p.moveTo(w * 0.84f, h * 0.66f);
                p.lineTo(w * 0.18f, h * 0.66f);
                p.moveTo(w * 0.34f, h * 0.5f);
                p.lineTo(w * 0.16f, h * 0.66f);
                p.lineTo(w * 0.34f, h * 0.82f);
                break;
            case 11:
                // A spine along cx, then each side curves out from the spine top to the edge, runs
                // down and curves back to the spine bottom.
                p.moveTo(cx, h * 0.28f);
                p.lineTo(cx, h * 0.86f);
                p.moveTo(cx, h * 0.28f);
                p.quadTo(w * 0.32f, h * 0.16f, w * 0.1f, h * 0.22f);
                p.lineTo(w * 0.1f, h * 0.8f);
                p.quadTo(w * 0.32f, h * 0.74f, cx, h * 0.86f);
                p.moveTo(cx, h * 0.28f);
                p.quadTo(w * 0.68f, h * 0.16f, w * 0.9f, h * 0.22f);
                p.lineTo(w * 0.9f, h * 0.8f);
                p.quadTo(w * 0.68f, h * 0.74f, cx, h * 0.86f);
                break;
            case 12:
                // Thicker stroke for this glyph only: s = 50 gives 7 px instead of 5; the reset
                // near the top of onDraw sets the usual width again on the next pass.
                paint.setStrokeWidth(Math.max(1f, s * 0.14f));
                p.moveTo(w * 0.18f, h * 0.52f);
                p.lineTo(w * 0.42f, h * 0.76f);
                p.lineTo(w * 0.84f, h * 0.28f);
                break;
            case 13:
                p.moveTo(w * 0.2f, h * 0.2f);
                p.lineTo(w * 0.8f, h * 0.8f);
                p.moveTo(w * 0.8f, h * 0.2f);
                p.lineTo(w * 0.2f, h * 0.8f);
                break;
            case 14:
                // Two 130° arcs on one circle of radius 0.34s, 200° to 330° across the top and 20°
                // to 150° across the bottom, leaving 50° gaps at left and right.
                bounds.set(cx - s * 0.34f, cy - s * 0.34f, cx + s * 0.34f, cy + s * 0.34f);
                p.addArc(bounds, 200f, 130f);
                p.addArc(bounds, 20f, 130f);
                // Arrow heads at the two arc ends.
                p.moveTo(cx + s * 0.34f * 0.64f + s * 0.02f, cy - s * 0.42f);
                p.lineTo(cx + s * 0.28f, cy - s * 0.2f);
                p.lineTo(cx + s * 0.06f, cy - s * 0.22f);
                // The second head mirrors the first through the centre: every offset from (cx, cy)
                // has both signs flipped.
                p.moveTo(cx - s * 0.34f * 0.64f - s * 0.02f, cy + s * 0.42f);
                p.lineTo(cx - s * 0.28f, cy + s * 0.2f);
                p.lineTo(cx - s * 0.06f, cy + s * 0.22f);
                break;
            case 15:
                // Lid line at 0.26h with a raised handle, a tapered open body down to 0.88h, and
                // two inner ribs from 0.42h to 0.74h.
                p.moveTo(w * 0.14f, h * 0.26f);
                p.lineTo(w * 0.86f, h * 0.26f);
                p.moveTo(w * 0.38f, h * 0.26f);
                p.lineTo(w * 0.4f, h * 0.14f);
                p.lineTo(w * 0.6f, h * 0.14f);
                p.lineTo(w * 0.62f, h * 0.26f);
                p.moveTo(w * 0.22f, h * 0.3f);
                p.lineTo(w * 0.28f, h * 0.88f);
                p.lineTo(w * 0.72f, h * 0.88f);
                p.lineTo(w * 0.78f, h * 0.3f);
                p.moveTo(w * 0.42f, h * 0.42f);
                p.lineTo(w * 0.43f, h * 0.74f);
                p.moveTo(w * 0.58f, h * 0.42f);
                p.lineTo(w * 0.57f, h * 0.74f);
                break;
            default:
                // Filled dot of radius 0.16s; returning here skips the shared drawPath, as the
                // path is empty.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, s * 0.16f, paint);
                return;
        }
        canvas.drawPath(p, paint);
    }
}
