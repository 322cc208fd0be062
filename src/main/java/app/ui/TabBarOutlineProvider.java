/*
 * Outline of the floating tab bar: a rounded rectangle as tall as the bar whose corners are fully
 * rounded, so the bar's elevation shadow follows its pill shape.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class TabBarOutlineProvider extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2.0f);
    }
}
