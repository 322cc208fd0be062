/*
 * Draws a pill-shaped switch whose look follows fraction, from 0 (off) to 1 (on). The track colour
 * blends from chipColor to accentColor, and the thumb slides from left to right. A click flips
 * checked, animates fraction toward the new end, and notifies listener at once, before the
 * animation finishes.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/** 自绘带滑块动画的开关：0.22s 动画插值滑块位置与底色。 */
public final class AutoClipToggle extends View {
    public final ClipboardPanel owner;
    public boolean checked;
    public float fraction;
    public final Paint trackPaint, thumbPaint, borderPaint;
    public ClipItemHandler listener;

    public AutoClipToggle(ClipboardPanel owner, boolean on) {
        super(owner.getContext());
        this.owner = owner;
        this.checked = on;
        this.fraction = on ? 1f : 0f;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(owner.dpFloat(1f));
        borderPaint.setColor(owner.surfaceColor);
        setClickable(true);
        setFocusable(true);
        setContentDescription(on ? "\u526a\u8d34\u677f\u81ea\u52a8\u8bc6\u522b\uff1a\u5f00" : "\u526a\u8d34\u677f\u81ea\u52a8\u8bc6\u522b\uff1a\u5173");
    }

    public void toggle() {
        checked = !checked;
        // 无障碍朗读当前开/关状态
        setContentDescription(checked ? "\u526a\u8d34\u677f\u81ea\u52a8\u8bc6\u522b\uff1a\u5f00" : "\u526a\u8d34\u677f\u81ea\u52a8\u8bc6\u522b\uff1a\u5173");
        performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        // Starting from the current fraction rather than from 0 or 1 lets a second tap reverse the
        // slide smoothly in mid-animation.
        var anim = ValueAnimator.ofFloat(fraction, checked ? 1f : 0f);
        anim.setDuration(220);
        anim.setInterpolator(new DecelerateInterpolator());
        // Registered with mode 4 and this view; the animator calls it on every animation frame.
        anim.addUpdateListener(new TargetUpdateListener(4, this));
        anim.start();
        if (listener != null) listener.invoke(checked);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        // r is half the height, which makes the rounded ends full semicircles.
        float w = getWidth(), h = getHeight(), r = h / 2;
        int trackColor = ClipboardPanel.blendColor(owner, owner.chipColor, owner.accentColor, fraction);
        trackPaint.setColor(trackColor);
        c.drawRoundRect(new RectF(0, 0, w, h), r, r, trackPaint);
        // 未完全打开时描一圈细边
        if (fraction < 0.98f) {
            // Insetting by half a dp keeps the 1dp border stroke inside the view.
            float bw = owner.dpFloat(0.5f);
            RectF rectF = new RectF(bw, bw, w - bw, h - bw);
            c.drawRoundRect(rectF, r, r, borderPaint);
        }
        float pad = owner.dpFloat(2.6f), rr = r - pad;
        // The thumb centre runs from pad + rr at fraction 0 to w - pad - rr at 1: with w 52px, h
        // 32px and pad 2.6px, rr is 13.4 and cx goes from 16 to 36.
        float cx = pad + rr + (w - 2 * rr - 2 * pad) * fraction;
        c.drawCircle(cx, r, rr, thumbPaint);
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any attached OnClickListener and sends the click accessibility
        // event before the state flips.
        super.performClick();
        toggle();
        return true;
    }
}
