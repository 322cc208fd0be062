/*
 * Pairs a Function1 callback with a mutable index, building on RecyclerView.Adapter.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import androidx.recyclerview.widget.RecyclerView;

public final class CallbackHolder extends RecyclerView.Adapter {
   public int index;
   public final Function1 callback;

   public CallbackHolder(Function1 callback) {
      this.callback = callback;
   }
}
