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

    public PickerValueListener(Ref.ObjectRef objectRef, ArrayList arrayList, NumberPicker numberPicker, TextView tv, ClipboardPanel clipboardPanel, NumberPicker pickerA, NumberPicker pickerB) {
        this.holder = objectRef;
        this.days = arrayList;
        this.hourPicker = numberPicker;
        this.summaryView = tv;
        this.owner = clipboardPanel;
        this.startPicker = pickerA;
        this.endPicker = pickerB;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        ClipboardPanel.updateTimeText(this.holder, this.days, this.hourPicker, this.summaryView, this.owner, this.startPicker, this.endPicker);
    }
}
