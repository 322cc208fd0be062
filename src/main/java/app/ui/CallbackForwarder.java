/*
 * Adapts a no-argument callback to the Function0 interface: invoke runs the delegate once and
 * returns Unit.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class CallbackForwarder implements Function0 {
    public final Function0 delegate;
    public final int mode;

    public CallbackForwarder(Function0 delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public final Object invoke() {
        // Both branches call the delegate in the same way, so the stored mode never changes what
        // happens.
        switch (mode) {
            case 0:
                delegate.invoke();
                break;
            default:
                delegate.invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
