/*
 * Each call returns the current element of the shared LongRef, so it sees any change made after
 * construction.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class LongValueSupplier implements Function0 {
    public final int mode;
    public final Ref.LongRef ref;

    public LongValueSupplier(Ref.LongRef ref, int mode) {
        this.mode = mode;
        this.ref = ref;
    }

    @Override
    public final Object invoke() {
        return this.ref.element;
    }
}
