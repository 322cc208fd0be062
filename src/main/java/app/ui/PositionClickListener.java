/*
 * Click listener tied to one item position. On click it writes the position into the holder's element
 * field, then asks the timetable view to highlight the item list at that index: tabs in mode 0,
 * day dots in any other mode.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

public final class PositionClickListener implements View.OnClickListener {
    public PositionClickListener(Ref.IntRef holder, int position, TimetableView owner, ArrayList items, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.position = position;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
               // The chained assignment stores the position in the holder and passes the same
               // value as the new index.
               int index = this.holder.element = this.position;
               this.owner.highlightTab(this.items, index);
               break;
            default:
               index = this.holder.element = this.position;
               this.owner.highlightSwatch(this.items, index);
         }

   }

    public final int mode;
    public final Ref.IntRef holder;
    public final int position;
    public final TimetableView owner;
    public final ArrayList items;
}
