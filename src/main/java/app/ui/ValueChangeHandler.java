/*
 * Keeps the last Long it received in one Ref.LongRef holder and sets a second holder to 0 whenever a
 * different value arrives. Both kind branches run the same steps.
 */
package app.ui;

public final class ValueChangeHandler implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final kotlin.jvm.internal.Ref.LongRef lastValue;
    public final kotlin.jvm.internal.Ref.LongRef resetTarget;

    public ValueChangeHandler(kotlin.jvm.internal.Ref.LongRef lastValue, kotlin.jvm.internal.Ref.LongRef resetTarget, int kind) {
        this.kind = kind;
        this.lastValue = lastValue;
        this.resetTarget = resetTarget;
    }

    // Stores the new value and resets the other holder whenever the value changes
    @Override
    public final Object invoke(Object o) {
        Long value = (Long) o;
        switch (this.kind) {
            case 0: {
                // Unboxing throws NullPointerException on a null argument. Example: with
                // lastValue.element at 5, receiving 5 leaves resetTarget alone, while receiving 7 sets
                // resetTarget.element to 0 and lastValue.element to 7.
                long longValue = value;
                kotlin.jvm.internal.Ref.LongRef lastValue = this.lastValue;
                if (lastValue.element != longValue) {
                    this.resetTarget.element = 0L;
                }
                lastValue.element = longValue;
                break;
            }
            default: {
                long longValue = value;
                kotlin.jvm.internal.Ref.LongRef lastValue = this.lastValue;
                if (lastValue.element != longValue) {
                    this.resetTarget.element = 0L;
                }
                lastValue.element = longValue;
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
