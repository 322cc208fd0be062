/*
 * Returns source.b, boxed as a Boolean, each time it is invoked, so callers see the field's value
 * at call time. Both modes read the same field.
 */
package app.ui;

import h1.Function0;

public final class FlagSupplier implements Function0 {
    public final int mode;
    public final i1.k_2 source;

    public FlagSupplier(i1.k_2 source, int i) {
        this.mode = i;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        boolean flag;
        switch (this.mode) {
            case 0:
                flag = source.b;
                break;
            default:
                flag = source.b;
                break;
        }
        return flag;
    }
}
