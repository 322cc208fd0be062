/*
 * Function1 that stores each value it receives into holder.element and returns Unit. Both mode
 * branches perform the same store, so every call overwrites the shared Ref with the latest value.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class TextFieldSetter implements Function1 {
    public final int mode;
    public final Ref.ObjectRef holder;

    public TextFieldSetter(final Ref.ObjectRef holder, final int mode) {
        super();
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final Object invoke(final Object value) {
        int mode = this.mode;
        // A non-String argument throws ClassCastException here, while null is stored as it is.
        String it = (String) value;
        switch (mode) {
            default: {
                this.holder.element = it;
                break;
            }
            case 1: {
                this.holder.element = it;
            }
        }
        return Unit.INSTANCE;
    }
}
