/*
 * Pairs a Function1 callback with a mutable index, building on u.d0_2.
 */
package app.ui;

import kotlin.jvm.functions.Function1;

public final class CallbackHolder extends u.d0_2 {
   public int index;
   public final Function1 callback;

   public CallbackHolder(Function1 callback) {
      this.callback = callback;
   }
}
