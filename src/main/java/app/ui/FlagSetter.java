/*
 * Stores a switch's new state in a shared flag (kind 2: the todo editor's reminder-off flag), the
 * setter that FlagSupplier reads back.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class FlagSetter implements Function1 {
    public final int kind;
    public final Ref.BooleanRef target;

    public FlagSetter(int kind, Ref.BooleanRef target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object value) {
        target.element = (Boolean) value;
        return Unit.INSTANCE;
    }
}
