/*
 * The adapter of the timetable's pagers: pageCount is the number of pages, and callback builds the
 * page for a position (TimetableBuilder 6 week grids, 7 day lists). Each page sits in a frame that
 * fills the pager, as ViewPager2 requires.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function1;
import androidx.recyclerview.widget.RecyclerView;

public final class CallbackHolder extends RecyclerView.Adapter {
   public int pageCount;
   public final Function1 callback;

   public CallbackHolder(Function1 callback) {
      this.callback = callback;
   }

   @Override
   public int getItemCount() {
      return pageCount;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      FrameLayout frame = new FrameLayout(parent.getContext());
      frame.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
      return new SheetContainer(frame);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      FrameLayout frame = (FrameLayout) holder.itemView;
      frame.removeAllViews();
      View page = (View) callback.invoke(position);
      frame.addView(page, new FrameLayout.LayoutParams(-1, -1));
   }
}
