/*
 * Restores a ScrollView's saved vertical position from TimetableView. Mode 0 reads weekCache and
 * any other mode reads dayCache, each keyed by index.
 */
package app.ui;

import android.widget.ScrollView;

public final class ScrollRestoreTask implements Runnable {
    public final int mode;
    public final TimetableView owner;
    public final int index;
    public final ScrollView scrollView;

    /**
     * Note that mode comes last in this constructor, after the scroll view.
     */
    public ScrollRestoreTask(TimetableView timetableView, int index, ScrollView scrollView, int mode) {
        this.mode = mode;
        this.owner = timetableView;
        this.index = index;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Number weekScroll = (Integer) this.owner.weekCache.get(this.index);
                if (weekScroll != null) {
                    // A missing entry, or a value of 0 or less, is ignored and the view keeps its
                    // current position. For example, 240 scrolls to y = 240, while 0 does nothing.
                    if (!(weekScroll.intValue() > 0)) {
                        weekScroll = null;
                    }
                    if (weekScroll != null) {
                        this.scrollView.scrollTo(0, weekScroll.intValue());
                        break;
                    }
                }
                break;
            default:
                // Same rule as the week branch, applied to the day cache.
                Number dayScroll = (Integer) this.owner.dayCache.get(this.index);
                if (dayScroll != null) {
                    if (!(dayScroll.intValue() > 0)) {
                        dayScroll = null;
                    }
                    if (dayScroll != null) {
                        this.scrollView.scrollTo(0, dayScroll.intValue());
                        break;
                    }
                }
                break;
        }
    }
}
