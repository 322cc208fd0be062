/*
 * Draws a pill-shaped rectangle filled with one color. The activity converts its 24 dp corner
 * radius and its 46 by 26 dp intrinsic size into pixels, so views that wrap this drawable get that
 * fixed shape.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;

import com.solvizo.autologin.MainActivity;

public final class RoundedBackground extends GradientDrawable {
    public final MainActivity activity;

    public RoundedBackground(MainActivity activity, int color) {
        this.activity = activity;
        setShape(RECTANGLE);
        setCornerRadius(activity.dpToPx(24));
        setColor(color);
    }

    @Override
    public final int getIntrinsicWidth() {
        return activity.dpToPx(46);
    }

    @Override
    public final int getIntrinsicHeight() {
        return activity.dpToPx(26);
    }
}
