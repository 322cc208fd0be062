/*
 * The confirm button of a one-picker sheet (kind 2: "提前多久到场"): hands the option the picker
 * shows to the card's callback, then closes the sheet.
 */
package app.dialog;

import android.app.Dialog;
import android.widget.NumberPicker;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConfirmClickListener implements Function0 {
    public final Function1 callback;
    public final List options;
    public final NumberPicker picker;
    public final Dialog dialog;
    public final int kind;

    public ConfirmClickListener(Function1 callback, List options, NumberPicker picker, Dialog dialog, int kind) {
        this.callback = callback;
        this.options = options;
        this.picker = picker;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        Object picked = this.options.get(this.picker.getValue());
        this.callback.invoke(picked);
        this.dialog.dismiss();
        return Unit.INSTANCE;
    }
}
