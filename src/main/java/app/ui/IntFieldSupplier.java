/*
 * Returns the holder's current int, boxed, each time run is called. Both kind values read the same
 * field, so later changes to the holder are seen.
 */
package app.ui;

import checks.IntHolder;
import functions.Action;

public final class IntFieldSupplier implements Action {
    public final int kind;
    public final IntHolder source;

    public IntFieldSupplier(IntHolder intHolder, int kind) {
        this.kind = kind;
        this.source = intHolder;
    }

    @Override
    public final Object run() {
        int value;
        switch (this.kind) {
            case 0:
                value = this.source.value;
                return Integer.valueOf(value);
            default:
                value = this.source.value;
                return Integer.valueOf(value);
        }
    }
}
