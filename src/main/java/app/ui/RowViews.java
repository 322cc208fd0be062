/*
 * Groups one row's container layout, its GlyphView and its label TextView so they travel as a
 * unit.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowViews {
    public final LinearLayout container;
    public final GlyphView state;
    public final TextView label;

    public RowViews(LinearLayout container, GlyphView state, TextView label) {
        this.container = container;
        this.state = state;
        this.label = label;
    }
}
