/*
 * Keeps the last Long it received in one i1.n_2 holder and sets a second holder to 0 whenever a
 * different value arrives. Both kind branches run the same steps.
 */
package app.ui;

public final class ValueChangeHandler implements h1.l_2 {
    public final int kind;
    public final i1.n_2 lastValue;
    public final i1.n_2 resetTarget;

    public ValueChangeHandler(i1.n_2 lastValue, i1.n_2 resetTarget, int kind) {
        this.kind = kind;
        this.lastValue = lastValue;
        this.resetTarget = resetTarget;
    }

    // Stores the new value and resets the other holder whenever the value changes
    @Override
    public final Object j(Object o) {
        Long value = (Long) o;
        switch (this.kind) {
            case 0: {
                // Unboxing throws NullPointerException on a null argument. Example: with
                // lastValue.b at 5, receiving 5 leaves resetTarget alone, while receiving 7 sets
                // resetTarget.b to 0 and lastValue.b to 7.
                long longValue = value;
                i1.n_2 lastValue = this.lastValue;
                if (lastValue.b != longValue) {
                    this.resetTarget.b = 0L;
                }
                lastValue.b = longValue;
                break;
            }
            default: {
                long longValue = value;
                i1.n_2 lastValue = this.lastValue;
                if (lastValue.b != longValue) {
                    this.resetTarget.b = 0L;
                }
                lastValue.b = longValue;
                break;
            }
        }
        return v0.i_2.a;
    }
}
