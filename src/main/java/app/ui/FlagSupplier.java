/*
 * Returns source.element, boxed as a Boolean, each time it is invoked, so callers see the field's value
 * at call time. Both modes read the same field.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class FlagSupplier implements Function0 {
    public final int mode;
    public final Ref.BooleanRef source;

    public FlagSupplier(Ref.BooleanRef source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        boolean flag;
        switch (this.mode) {
            case 0:
                flag = source.element;
                break;
            default:
                flag = source.element;
                break;
        }
        return flag;
    }
}
