/*
 * Click listener tied to one item position. On click it writes the position into the holder's b
 * field, then asks the timetable view to highlight the item list at that index: tabs in mode 0,
 * day dots in any other mode.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

public final class PositionClickListener implements View.OnClickListener {
    public PositionClickListener(Ref.IntRef holder, int position, TimetableView adapter, ArrayList items, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.position = position;
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
               // The chained assignment stores the position in the holder and passes the same
               // value as the new index.
               int newTab = this.holder.element = this.position;
               this.adapter.highlightTab(this.items, newTab);
               break;
            default:
               newTab = this.holder.element = this.position;
               this.adapter.highlightSwatch(this.items, newTab);
         }

   }

    public final int mode;
    public final Ref.IntRef holder;
    public final int position;
    public final TimetableView adapter;
    public final ArrayList items;
}
