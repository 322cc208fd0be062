/*
 * Keeps a view's bottom padding equal to the keyboard inset's height and passes the insets on
 * unchanged.
 */
package app.ui;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets ins) {
        // 底部留出输入法高度
        int imeBottom = ins.getInsets(WindowInsets.Type.ime()).bottom;
        // Padding is reset only when that height changes. Each reset also sets the other three
        // paddings to zero.
        if (v.getPaddingBottom() != imeBottom) {
            v.setPadding(0, 0, 0, imeBottom);
        }
        return ins;
    }
}
