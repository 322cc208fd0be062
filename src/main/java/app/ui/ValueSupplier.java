/*
 * Zero-argument function over a shared holder. Mode 0 runs the Function0 stored in the holder and
 * returns Unit; any other mode returns the holder's current value cast to String.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ValueSupplier implements Function0 {
    public final int mode;

    public final Ref.ObjectRef holder;

    public ValueSupplier(Ref.ObjectRef holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            // The holder is read at call time, so a later write to it changes what the next invoke
            // does or returns.
            case 0:
                ((Function0) this.holder.element).invoke();
                return Unit.INSTANCE;
            case 1:
                String current = (String) this.holder.element;
                return current;
            default:
                String entry = (String) this.holder.element;
                return entry;
        }
    }
}
