/*
 * Each call returns the current element of the shared LongRef, so it sees any change made after
 * construction.
 */
package app.ui;

import functions.Task;
import internal.LongRef;

public final class LongValueSupplier implements Task {
    public final int mode;
    public final LongRef ref;

    public LongValueSupplier(LongRef ref, int mode) {
        this.mode = mode;
        this.ref = ref;
    }

    @Override
    public final Object call() {
        return this.ref.element;
    }
}
