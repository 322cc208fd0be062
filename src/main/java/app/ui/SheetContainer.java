/*
 * Passes the FrameLayout straight to the u.c1_2 superclass constructor.
 */
package app.ui;

import android.widget.FrameLayout;

public final class SheetContainer extends u.c1_2 {

    public SheetContainer(FrameLayout frameLayout) {
        super(frameLayout);
    }
}
