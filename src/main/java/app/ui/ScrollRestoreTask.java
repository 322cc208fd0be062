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
    public ScrollRestoreTask(TimetableView timetableView, int i, ScrollView scrollView, int i2) {
        this.mode = i2;
        this.owner = timetableView;
        this.index = i;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Number number = (Integer) this.owner.weekCache.get(this.index);
                if (number != null) {
                    // A missing entry, or a value of 0 or less, is ignored and the view keeps its
                    // current position. For example, 240 scrolls to y = 240, while 0 does nothing.
                    if (!(number.intValue() > 0)) {
                        number = null;
                    }
                    if (number != null) {
                        this.scrollView.scrollTo(0, number.intValue());
                        break;
                    }
                }
                break;
            default:
                // Same rule as the week branch, applied to the day cache.
                Number number2 = (Integer) this.owner.dayCache.get(this.index);
                if (number2 != null) {
                    if (!(number2.intValue() > 0)) {
                        number2 = null;
                    }
                    if (number2 != null) {
                        this.scrollView.scrollTo(0, number2.intValue());
                        break;
                    }
                }
                break;
        }
    }
}
