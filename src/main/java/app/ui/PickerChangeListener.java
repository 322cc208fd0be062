/*
 * Reacts to a value change on any of three NumberPickers. When applyingPreset.element is false, it
 * performs haptic feedback, resets selection to -1 and restyles every view in selectedViews as
 * unselected through MainActivity.styleTab. In every case it then recomputes the reminder title
 * and detail from all three pickers together, not just the one that changed.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class PickerChangeListener implements NumberPicker.OnValueChangeListener {
    public final Ref.BooleanRef applyingPreset;
    public final Ref.IntRef selection;
    public final ArrayList selectedViews;
    public final MainActivity activity;
    public final TextView titleView;
    public final TextView detailView;
    public final NumberPicker dayPicker;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;

    public PickerChangeListener(Ref.BooleanRef applyingPreset, Ref.IntRef selection, ArrayList selectedViews, MainActivity activity,
            TextView titleView, TextView detailView, NumberPicker dayPicker, NumberPicker hourPicker, NumberPicker minutePicker) {
        this.applyingPreset = applyingPreset;
        this.selection = selection;
        this.selectedViews = selectedViews;
        this.activity = activity;
        this.titleView = titleView;
        this.detailView = detailView;
        this.dayPicker = dayPicker;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // applyingPreset and selection are shared holders: while applyingPreset.element is true only the
        // reminder text updates, and the -1 written below is seen by every holder of the same
        // IntRef.
        if (!applyingPreset.element) {
            Intrinsics.checkNotNull(picker);
            picker.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            // A manual change clears the preset selection.
            selection.element = -1;
            ArrayList selectedTabs = this.selectedViews;
            int size = selectedTabs.size();
            int index = 0;
            while (index < size) {
                Object tab = selectedTabs.get(index);
                index++;
                activity.styleTab((TextView) tab, false);
            }
        }
        MainActivity.updateReminderText(titleView, detailView, dayPicker, hourPicker, minutePicker);
    }
}
