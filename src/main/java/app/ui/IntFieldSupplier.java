/*
 * Returns the holder's current int, boxed, each time run is called. Both kind values read the same
 * field, so later changes to the holder are seen.
 */
package app.ui;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function0;

public final class IntFieldSupplier implements Function0 {
    public final int kind;
    public final Ref.IntRef source;

    public IntFieldSupplier(Ref.IntRef source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        int value;
        switch (this.kind) {
            case 0:
                value = this.source.element;
                return Integer.valueOf(value);
            default:
                value = this.source.element;
                return Integer.valueOf(value);
        }
    }
}
