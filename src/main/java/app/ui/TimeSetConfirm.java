/*
 * Confirms a duration chosen with three pickers. It reads days, hours and minutes, folds them into
 * a total in minutes, and passes that total to onDone with the auto-stop flag off. It then closes
 * the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.widget.NumberPicker;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TimeSetConfirm implements Function0 {
    public final ApplyRefreshAction onDone;
    public final Dialog dialog;
    public final NumberPicker daysPicker;
    public final NumberPicker hoursPicker;
    public final NumberPicker minutesPicker;

    public TimeSetConfirm(ApplyRefreshAction onDone, Dialog dialog, NumberPicker days, NumberPicker hours, NumberPicker minutes) {
        this.onDone = onDone;
        this.dialog = dialog;
        this.daysPicker = days;
        this.hoursPicker = hours;
        this.minutesPicker = minutes;
    }
    @Override
    public final Object invoke() {
        // Total duration in minutes: 1440 per day, 60 per hour
        Integer minutesValue = ((daysPicker.getValue() * 1440) 
                + (hoursPicker.getValue() * 60)
                + minutesPicker.getValue());
        // For example, 1 day, 2 hours and 5 minutes give 1440 + 120 + 5 = 1565.
        onDone.invoke(minutesValue, false);
        // The dialog is closed only after onDone has returned.
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
