/*
 * Number-picker callback that ignores the old and new values and re-runs
 * `ClipboardPanel.updateTimeText` with the captured holder, day list, three pickers and summary
 * view. One instance can therefore be attached to several pickers, and each change rebuilds the
 * summary from the current state of all of them.
 */
package app.ui;

import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

public final class PickerValueListener implements NumberPicker.OnValueChangeListener {

    public final Ref.ObjectRef holder;
    public final ArrayList days;
    public final NumberPicker hourPicker;
    public final TextView summaryView;
    public final ClipboardPanel owner;
    public final NumberPicker startPicker;
    public final NumberPicker endPicker;

    public PickerValueListener(Ref.ObjectRef holder, ArrayList days, NumberPicker hourPicker, TextView summaryView, ClipboardPanel owner, NumberPicker startPicker, NumberPicker endPicker) {
        this.holder = holder;
        this.days = days;
        this.hourPicker = hourPicker;
        this.summaryView = summaryView;
        this.owner = owner;
        this.startPicker = startPicker;
        this.endPicker = endPicker;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        ClipboardPanel.updateTimeText(this.holder, this.days, this.hourPicker, this.summaryView, this.owner, this.startPicker, this.endPicker);
    }
}
