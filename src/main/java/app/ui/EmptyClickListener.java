/*
 * Click listener that ignores the clicked view and does nothing.
 */
package app.ui;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {}
}
