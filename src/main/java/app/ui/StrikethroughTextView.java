/*
 * TextView that draws a strike line over its text, growing from the left as progress rises. The
 * line uses the owning ClipboardPanel's hint color and a 1.4 dp stroke with round caps.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class StrikethroughTextView extends TextView {
    public final ClipboardPanel owner;
    /**
     * Fraction of each line's text width to strike; it is not clamped here, and values at or below
     * 0.01 draw nothing.
     */
    public float progress;
    public final Paint linePaint;

    public StrikethroughTextView(ClipboardPanel owner, Context context) {
        super(context);
        this.owner = owner;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(owner.dpFloat(1.4f));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        if (this.progress <= 0.01f) {
            return;
        }
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        CharSequence text = getText();
        if (text == null) {
            return;
        }
        Paint paint = this.linePaint;
        // Color is read from the owner on each draw, so a changed hintColor shows up on the next
        // redraw.
        paint.setColor(this.owner.hintColor);
        // Strike through each laid-out line, drawn up to the current progress fraction
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            // Line offsets are clamped to the text length so measureText never reads past the end;
            // empty or zero-width lines are skipped.
            int lineStart = layout.getLineStart(i);
            if (lineStart > text.length()) {
                lineStart = text.length();
            }
            int lineEnd = layout.getLineEnd(i);
            if (lineEnd > text.length()) {
                lineEnd = text.length();
            }
            if (lineEnd > lineStart) {
                float textWidth = getPaint().measureText(text, lineStart, lineEnd);
                if (!(textWidth <= 0.0f)) {
                    float startX = getPaddingLeft() + layout.getLineLeft(i);
                    // The stroke sits 0.3 text sizes above the baseline. With a 200 px line and
                    // progress 0.5, it spans 100 px from the line's left edge plus padding.
                    float lineY = getPaddingTop() + layout.getLineBaseline(i) - (getTextSize() * 0.3f);
                    float lineWidth = textWidth * this.progress;
                    canvas.drawLine(startX, lineY, startX + lineWidth, lineY, paint);
                }
            }
        }
    }
}
