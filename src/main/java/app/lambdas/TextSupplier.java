/*
 * Supplies a value the todo editor reads when it needs it (kind 2: the reminder lead the draft
 * overrides with, as its pending-override holder keeps it), so the editor always sees the holder's
 * latest value.
 */
package app.lambdas;

import app.notify.BigTextStyle;
import kotlin.jvm.functions.Function0;

public final class TextSupplier implements Function0 {
    public final int kind;
    public final BigTextStyle holder;

    public TextSupplier(int kind, BigTextStyle holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public Object invoke() {
        return holder.b;
    }
}
