/*
 * View with three fixed drawing modes, chosen by which constructor is called. A MainActivity gives
 * mode 0, a gradient background with four soft colour glows. A plain Context gives mode 1, the
 * leaf icon, and a ClipboardPanel gives mode 2, a highlight circle lit from the upper left. All
 * modes share one anti-aliased Paint, and each branch sets the shader or style it needs.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import androidx.annotation.NonNull;

import com.solvizo.autologin.MainActivity;

/** 三种装饰绘制：渐变背景、叶子图标、高光圆。 */
public final class GradientDecorView extends View {
    public final int mode;
    public final Paint paint;

    /**
     * MainActivity is itself a Context, so Java picks this more specific overload for it, and
     * passing a MainActivity yields mode 0 rather than the leaf.
     */
    public GradientDecorView(final MainActivity mainActivity) {
        super(mainActivity);
        this.mode = 0;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /** 画一个中心为给定颜色、边缘透明的径向光斑。 */
    public void drawGlow(final Canvas canvas, final float x, final float y, final float radius, final int color) {
        // The end colour keeps the RGB of color but drops its alpha to zero, so the spot fades to
        // a transparent version of its own hue rather than towards transparent black.
        final Shader shader = new RadialGradient(x, y, radius, color, color & 0xFFFFFF, Shader.TileMode.CLAMP);
        final Paint paint = this.paint;
        paint.setShader(shader);
        canvas.drawCircle(x, y, radius, paint);
    }

    public final void onDraw(@NonNull final Canvas c) {
        switch (this.mode) {
            case 2: {
                super.onDraw(c);
                // The radius is half the shorter side, and a zero-size view returns early because
                // RadialGradient needs a positive radius. For 100×80 the circle sits at (50, 40)
                // with radius 40, and the gradient is centered at (33, 22.4) with radius 38.
                final float min = Math.min(this.getWidth(), this.getHeight()) / 2.0f;
                if (min <= 0.0f) {
                    return;
                }
                final Shader shader = new RadialGradient(0.33f * this.getWidth(),
                        0.28f * this.getHeight(), min * 0.95f,
                        new int[]{Color.argb(150, 255, 255, 255), Color.argb(38, 255, 255, 255), 0},
                        new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
                final Paint paint = this.paint;
                paint.setShader(shader);
                c.drawCircle(this.getWidth() / 2.0f, this.getHeight() / 2.0f, min, paint);
                return;
            }
            case 1: {
                // 在 54×54 的画布上画：浅色圆底、叶片和白色叶脉。
                final int width = this.getWidth();
                final int height = this.getHeight();
                // Dividing the shorter side by 54 fits the 54-unit design into a square of that
                // side; a 108×150 view gets scale 2. save and restore keep the scale from leaking
                // into later drawing.
                final float scale = (width > height ? height : width) / 54.0f;
                final Paint paint = this.paint;
                c.save();
                c.scale(scale, scale);
                // FILL must be set again before the circle, because the vein drawn at the end of
                // the previous pass left this same paint in STROKE mode.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-1772311);
                c.drawCircle(27.0f, 27.0f, 25.0f, paint);
                paint.setColor(-432748711);
                final Path leaf = new Path();
                leaf.moveTo(38.0f, 15.0f);
                leaf.cubicTo(29.0f, 15.0f, 19.0f, 18.5f, 17.5f, 29.0f);
                leaf.cubicTo(16.2f, 37.5f, 21.0f, 40.0f, 25.5f, 40.0f);
                leaf.cubicTo(36.0f, 40.0f, 39.0f, 27.0f, 38.0f, 15.0f);
                leaf.close();
                c.drawPath(leaf, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.2f);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(-1);
                final Path vein = new Path();
                vein.moveTo(20.0f, 36.0f);
                vein.cubicTo(23.0f, 29.0f, 28.0f, 24.0f, 34.0f, 21.0f);
                c.drawPath(vein, paint);
                c.restore();
                return;
            }
            default: {
                final float width = (float)this.getWidth();
                final float height = (float)this.getHeight();
                if (width <= 0.0f || height <= 0.0f) {
                    return;
                }
                // The linear gradient is painted first because drawGlow replaces the paint's
                // shader, so the glows have to stack on top of it.
                final Shader shader = new LinearGradient(0.0f, 0.0f, width * 0.35f, height,
                        new int[]{-1117188, -526850, -1182215}, new float[]{0.0f, 0.46f, 1.0f},
                        Shader.TileMode.CLAMP);
                final Paint paint = this.paint;
                paint.setShader(shader);
                c.drawRect(0.0f, 0.0f, width, height, paint);
                // Glow centers are fractions of both width and height, but every radius is a
                // fraction of width only.
                this.drawGlow(c, width * 0.14f, height * 0.05f, width * 0.86f, -1503880961);
                this.drawGlow(c, width * 0.94f, height * 0.14f, width * 0.78f, -1800761089);
                this.drawGlow(c, width * 0.8f, height * 0.92f, width * 0.92f, -1940070196);
                this.drawGlow(c, width * 0.02f, height * 0.74f, width * 0.76f, 1946141836);
                // The shader is cleared after the last glow, so the paint keeps no gradient from
                // this pass.
                paint.setShader(null);
            }
        }
    }

    /** 叶子图标。 */
    public GradientDecorView(final Context context) {
        super(context);
        this.mode = 1;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /** 左上偏亮的高光圆。 */
    public GradientDecorView(final ClipboardPanel panel) {
        super(panel.getContext());
        this.mode = 2;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

}
