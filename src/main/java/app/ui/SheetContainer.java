/*
 * Passes the FrameLayout straight to the RecyclerView.ViewHolder superclass constructor.
 */
package app.ui;

import android.widget.FrameLayout;

public final class SheetContainer extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public SheetContainer(FrameLayout frameLayout) {
        super(frameLayout);
    }
}
