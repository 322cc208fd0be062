/*
 * Drawable that fills its bounds with the host's accent color, then overlays a warm radial glow
 * near the top-right corner that fades to fully transparent.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** 后面的发光背景。 */
public final class GlowDrawable extends Drawable {
    public final Paint fillPaint;

    public final Paint glowPaint;

    public GlowDrawable(final ClipboardPanel host) {
        super();
        final int accentColor = host.accentColor;
        final Paint paint = new Paint();
        paint.setColor(accentColor);
        this.fillPaint = paint;
        // This paint gets its shader in draw, once the bounds are known.
        this.glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void draw(@NonNull final Canvas c) {
        final float width = (float)this.getBounds().width();
        final float height = (float)this.getBounds().height();
        // The opaque fill goes down first so the translucent glow blends over it. The glow shader
        // is rebuilt on every draw to follow the current bounds; for 400×200 bounds it is centered
        // at (328, 4) with radius 90.
        c.drawRect(0.0f, 0.0f, width, height, this.fillPaint);
        // 右上角叠一层暖色径向渐变，向外逐渐透明。
        final Shader shader = new RadialGradient(width * 0.82f, height * 0.02f, height * 0.45f,
                new int[]{Color.argb(96, 255, 236, 216), Color.argb(28, 255, 242, 228), 0},
                new float[]{0.0f, 0.55f, 1.0f}, Shader.TileMode.CLAMP);
        final Paint glowPaint = this.glowPaint;
        glowPaint.setShader(shader);
        c.drawRect(0.0f, 0.0f, width, height, glowPaint);
    }

    @SuppressLint({"WrongConstant"})
    public int getOpacity() {
        // Tells the view system this drawable covers everything behind it.
        return PixelFormat.OPAQUE;
    }

    public void setAlpha(final int alpha) {
    }

    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
    }
}
