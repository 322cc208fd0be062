/*
 * Records the latest vertical scroll offset of a view in one of TimetableView's two caches, under
 * the key fixed at construction.
 */
package app.ui;

import android.view.View;

public final class ScrollPositionSaver implements View.OnScrollChangeListener {
    public final int mode;

    public final TimetableView owner;

    public final int key;

    public ScrollPositionSaver(TimetableView timetableView, int key, int mode) {
        this.mode = mode;
        this.owner = timetableView;
        this.key = key;
    }

    // Remembers the vertical scroll position of the page under its key
    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldX, int oldY) {
        // Mode 0 writes to weekCache, and every other mode writes to dayCache. Each event
        // overwrites the value stored for the key.
        switch (this.mode) {
            case 0:
                this.owner.weekCache.put(this.key, scrollY);
                break;
            default:
                this.owner.dayCache.put(this.key, scrollY);
                break;
        }
    }
}
