/*
 * Click handler for one selectable item. It sets the owner's today value, refreshes its header and
 * scrolls to the item's week index.
 */
package app.ui;

import android.view.View;

public final class SelectItemClickListener implements View.OnClickListener {

    public final TimetableView owner;
    public final int value;
    public final int index;

    public SelectItemClickListener(TimetableView owner, int value, int index) {
        this.owner = owner;
        this.value = value;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored while the owner has a layout pending, so today is not changed
        // mid-layout.
        if (this.owner.pendingLayout) return;
        this.owner.today = this.value;
        this.owner.refreshHeader();
        this.owner.scrollToWeek(this.index);
    }
}
