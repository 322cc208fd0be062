/*
 * Holds everything a date/time dialog's confirm step needs, captured at construction, and when
 * invoked with no arguments passes it all to ClipboardPanel.applyDateTimePick.
 */
package app.ui;

import android.app.Dialog;
import android.widget.NumberPicker;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class DialogConfirmAction implements Function0 {
    public final Function1 callback;
    public final Ref.ObjectRef dataHolder;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final ClipboardPanel fragment;
    public final Dialog dialog;

    public DialogConfirmAction(Function1 callback, Ref.ObjectRef dataHolder, NumberPicker hourPicker, NumberPicker minutePicker, ClipboardPanel fragment, Dialog dialog) {
        this.callback = callback;
        this.dataHolder = dataHolder;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        // The pickers themselves are passed rather than their values, so whatever
        // applyDateTimePick reads from them reflects their state when confirm runs, not when this
        // action was built.
        ClipboardPanel.applyDateTimePick(this.callback, this.dataHolder, this.hourPicker, this.minutePicker, this.fragment, this.dialog);
        return Unit.INSTANCE;
    }
}
