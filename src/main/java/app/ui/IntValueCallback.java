/*
 * Stores each integer it receives into holder.element; index only selects a branch, and both branches
 * write the same field.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

public final class IntValueCallback implements Function1 {
    public final Ref.IntRef holder;
    public final int index;

    public IntValueCallback(Ref.IntRef holder, int index) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object value) {
        // A null value throws NullPointerException on unboxing, and a non-Integer throws
        // ClassCastException.
        int intValue = (Integer) value;
        switch (this.index) {
            case 0:
                holder.element = intValue;
                return Unit.INSTANCE;
            default:
                holder.element = intValue;
                return Unit.INSTANCE;
        }
    }
}
