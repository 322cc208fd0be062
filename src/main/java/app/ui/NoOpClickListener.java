/*
 * Takes taps that must not reach what lies below (the sync sheet's backdrop) and does nothing.
 */
package app.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
