/*
 * Draws a rounded card background with a palette that can fade from one colour set to another,
 * several gradient layers, a rim stroke, an optional looping glow and an optional one-shot
 * highlight sweep. Every layer is rebuilt on each draw from the public fields, so a caller changes
 * `theme`, `colorScheme`, `blend`, `animating` or `sweepStart` and then redraws. Both animations
 * keep themselves running by calling `postInvalidateOnAnimation()` at the end of `onDraw` for as
 * long as their trigger field stays set. One `Paint` is reused for every layer, so each step
 * resets the shader and style it changed.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import com.solvizo.autologin.MainActivity;

public final class ShimmerView extends View {

    public final Paint paint;
    public final android.graphics.RectF bounds;
    public final Path outline;
    public final float density;
    public int theme;
    /**
     * `theme` is the palette being blended away from and `colorScheme` the palette being blended
     * toward. Only `colorScheme` picks the overlay, rim and accent colours.
     */
    public int colorScheme;
    /**
     * Blend factor between the two palettes: 1 or more shows `colorScheme` only, and 0 or less
     * shows `theme` only.
     */
    public float blend;
    /**
     * Uptime in milliseconds when the sweep began. Zero means no sweep is running.
     */
    public long sweepStart;
    public long sweepDuration;
    public boolean animating;
    /**
     * Uptime base for the glow phase, so the glow cycle starts from zero when this is set.
     */
    public long animStart;
    public ValueAnimator animator;

    public ShimmerView(MainActivity activity) {
        super(activity);
        this.theme = 0;
        this.colorScheme = 0;
        this.blend = 1;
        this.sweepStart = 0L;
        this.sweepDuration = 300L;
        // Anti-aliasing keeps the rounded outline and the strokes smooth.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bounds = new android.graphics.RectF();
        this.outline = new Path();
        this.density = getResources().getDisplayMetrics().density;
    }

    // Three gradient stops for the given palette index.
    public static int[] paletteFor(int t) {
        // Any index other than 1 or 2 falls back to the default palette. A new array is returned
        // on each call, so callers may change it.
        switch (t) {
            case 1: return new int[]{0xFF825517, 0xFF5A380F, 0xFF3D260A};
            case 2: return new int[]{0xFF0C5A48, 0xFF08402F, 0xFF06291F};
            default: return new int[]{0xFF1A4E77, 0xFF113863, 0xFF0A2340};
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Before layout the size is zero, and a zero-sized gradient or path would be meaningless,
        // so nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The corner radius is scaled to pixels. For example, a density of 2 gives 52 px corners.
        float r = 26 * this.density;
        this.bounds.set(0, 0, w, h);
        this.outline.reset();
        this.outline.addRoundRect(this.bounds, r, r, Path.Direction.CW);
        // All fills are clipped to the rounded outline. The clip is restored before the rim is
        // stroked, so the stroke is not cut in half along the edge.
        canvas.save();
        canvas.clipPath(this.outline);
        int[] from = paletteFor(this.theme);
        int[] to = paletteFor(this.colorScheme);
        int[] base = new int[3];
        // Blend each stop from the previous palette toward the current one.
        for (int i = 0; i < 3; i++) {
            int f = from[i];
            int t = to[i];
            if (this.blend >= 1) {
                base[i] = t;
            } else if (this.blend <= 0) {
                base[i] = f;
            } else {
                // The unsigned shift and mask split each ARGB colour into channels from 0 to 255,
                // so the sign bit of opaque colours cannot leak in.
                int fa = (f >>> 24) & 0xFF;
                int fr = (f >>> 16) & 0xFF;
                int fg = (f >>> 8) & 0xFF;
                int fb = f & 0xFF;
                int ta = (t >>> 24) & 0xFF;
                int tr = (t >>> 16) & 0xFF;
                int tg = (t >>> 8) & 0xFF;
                int tb = t & 0xFF;
                // Each channel is interpolated linearly and then truncated. For example, at blend
                // 0.5 a red of 130 going to 12 gives (12-130)*0.5+130 = 71.
                int a = (int) ((ta - fa) * this.blend + fa);
                int rr = (int) ((tr - fr) * this.blend + fr);
                int gg = (int) ((tg - fg) * this.blend + fg);
                int bb = (int) ((tb - fb) * this.blend + fb);
                base[i] = (a << 24) | (rr << 16) | (gg << 8) | bb;
            }
        }
        // With null positions the three stops are spaced evenly along a diagonal that runs from
        // the top-left corner to a quarter of the width at the bottom.
        android.graphics.LinearGradient body = new android.graphics.LinearGradient(0, 0, w * 0.25f, h, base, (float[]) null, Shader.TileMode.CLAMP);
        this.paint.setShader(body);
        canvas.drawRect(this.bounds, this.paint);
        int upperRight;
        switch (this.colorScheme) {
            case 1: upperRight = 0x42FFC66E; break;
            case 2: upperRight = 0x6634D399; break;
            default: upperRight = 0x4278B2FF; break;
        }
        // The centre lies above and to the right of the view, so only the tail of the glow shows.
        // The end colour keeps the same RGB with the alpha cleared, so it fades to transparent
        // without shifting hue.
        android.graphics.RadialGradient shine = new android.graphics.RadialGradient(w * 0.94f, -h * 0.22f, w * 1.05f, upperRight, upperRight & 0xFFFFFF, Shader.TileMode.CLAMP);
        this.paint.setShader(shine);
        canvas.drawRect(this.bounds, this.paint);
        int lowerLeft;
        switch (this.colorScheme) {
            case 1: lowerLeft = 0x26FF9D5C; break;
            case 2: lowerLeft = 0x3322C39A; break;
            default: lowerLeft = 0x263FC8D4; break;
        }
        android.graphics.RadialGradient depth = new android.graphics.RadialGradient(w * 0.04f, h * 1.08f, w * 0.85f, lowerLeft, lowerLeft & 0xFFFFFF, Shader.TileMode.CLAMP);
        this.paint.setShader(depth);
        canvas.drawRect(this.bounds, this.paint);
        // A white wash over the top half that fades out by mid-height.
        android.graphics.LinearGradient sheen = new android.graphics.LinearGradient(0, 0, 0, h * 0.5f, 0x2BFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        this.paint.setShader(sheen);
        canvas.drawRect(this.bounds, this.paint);
        canvas.restore();
        // The shader is cleared, because a set shader would override the solid colour used for the
        // rim.
        this.paint.setShader(null);
        this.paint.setStyle(Paint.Style.STROKE);
        // Scheme 2 gets a 1.6 dp rim and every other scheme gets 1 dp.
        this.paint.setStrokeWidth(this.colorScheme == 2 ? 1.6f * this.density : 1 * this.density);
        int rim;
        switch (this.colorScheme) {
            case 1: rim = 0x70FFD696; break;
            case 2: rim = 0xB034D399; break;
            default: rim = 0x42FFFFFF; break;
        }
        this.paint.setColor(rim);
        canvas.drawPath(this.outline, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        // Looping glow while animating.
        if (this.animating) {
            // Phase within a 1600 ms loop, from 0 up to just under 1.
            float t01 = (float) ((SystemClock.uptimeMillis() - this.animStart) % 1600) / 1600;
            // Raised cosine that runs 0, 1, 0 over one loop. For example, a phase of 0.25 gives
            // (1-cos(π/2))/2 = 0.5.
            float g = (float) ((1 - Math.cos(t01 * 2 * Math.PI)) / 2);
            int accent;
            switch (this.colorScheme) {
                case 1: accent = 0xFFC66E; break;
                case 2: accent = 0x34D399; break;
                default: accent = 0x5FD7FF; break;
            }
            canvas.save();
            canvas.clipPath(this.outline);
            this.paint.setShader(null);
            // The accent is RGB only, so the alpha is ORed in. It pulses from 6 to 28, and at g =
            // 0.5 it is 6+11 = 17.
            this.paint.setColor(accent | ((6 + (int) (22 * g)) << 24));
            canvas.drawRect(this.bounds, this.paint);
            // The band centre travels from -0.5w to 1.5w across one loop, so it enters and leaves
            // fully off-card.
            float bandX = (w * 2 * t01) - w * 0.5f;
            android.graphics.LinearGradient breathe = new android.graphics.LinearGradient(bandX - (w * 0.28f), 0, bandX + (w * 0.28f), h * 0.9f, new int[]{0x00FFFFFF, 0xFFFFFF | ((10 + (int) (30 * g)) << 24), 0x00FFFFFF}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            this.paint.setShader(breathe);
            canvas.drawRect(this.bounds, this.paint);
            canvas.restore();
            this.paint.setShader(null);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth((1 + (g * 0.7f)) * this.density);
            // Rim alpha pulses from 45 to 130, and the stroke width from 1 dp to 1.7 dp.
            this.paint.setColor(accent | ((45 + (int) (85 * g)) << 24));
            canvas.drawPath(this.outline, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            // Schedules the next frame. The loop stops only when `animating` is cleared.
            postInvalidateOnAnimation();
        }
        // One-shot highlight sweep.
        if (this.sweepStart > 0) {
            // Fraction of the sweep that has elapsed. For example, 150 ms into the default 300 ms
            // gives 0.5.
            float p = (float) (SystemClock.uptimeMillis() - this.sweepStart) / this.sweepDuration;
            if (p >= 1) {
                // Clearing `sweepStart` and returning without invalidating ends the sweep after
                // its last frame.
                this.sweepStart = 0L;
                return;
            }
            canvas.save();
            canvas.clipPath(this.outline);
            // The centre moves from -0.45w to 1.45w. At p = 0.5 it sits at -0.45w+0.95w = 0.5w.
            float sweepX = (-(getWidth() * 0.45f)) + (getWidth() * 1.9f * p);
            android.graphics.LinearGradient sweep = new android.graphics.LinearGradient(sweepX - (getWidth() * 0.3f), 0, sweepX + (getWidth() * 0.3f), getHeight() * 0.7f, new int[]{0x00FFFFFF, 0x3BFFFFFF, 0x00FFFFFF}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            this.paint.setShader(sweep);
            canvas.drawRect(this.bounds, this.paint);
            canvas.restore();
            this.paint.setShader(null);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(2 * this.density);
            // The outline flash fades its alpha linearly from 150 to 0 as p goes from 0 to 1.
            this.paint.setColor(0x00FFFFFF | ((int) (150 * (1 - p)) << 24));
            canvas.drawPath(this.outline, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onMeasure(int wSpec, int hSpec) {
        // Width takes the size offered by the parent spec. Height is resolved against the
        // suggested minimum, so an unconstrained parent gets the minimum height.
        int w = View.getDefaultSize(getSuggestedMinimumWidth(), wSpec);
        int h = View.resolveSize(getSuggestedMinimumHeight(), hSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces a redraw so the gradients, which are built from the current size, match the new
        // bounds.
        invalidate();
    }
}
