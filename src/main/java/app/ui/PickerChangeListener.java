/*
 * Reacts to a value change on any of three NumberPickers. When settings.element is false, it
 * performs haptic feedback, resets selection to -1 and restyles every view in selectedViews as
 * unselected through MainActivity.styleTab. In every case it then recomputes the reminder title
 * and detail from all three pickers together, not just the one that changed.
 */
package app.ui;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class PickerChangeListener implements NumberPicker.OnValueChangeListener {
    public final Ref.BooleanRef settings;
    public final Ref.IntRef selection;
    public final ArrayList selectedViews;
    public final MainActivity activity;
    public final TextView titleView;
    public final TextView detailView;
    public final NumberPicker pickerA;
    public final NumberPicker pickerB;
    public final NumberPicker pickerC;

    public PickerChangeListener(Ref.BooleanRef settings, Ref.IntRef selection, ArrayList selectedViews, MainActivity activity,
            TextView titleView, TextView detailView, NumberPicker pickerA, NumberPicker pickerB, NumberPicker pickerC) {
        this.settings = settings;
        this.selection = selection;
        this.selectedViews = selectedViews;
        this.activity = activity;
        this.titleView = titleView;
        this.detailView = detailView;
        this.pickerA = pickerA;
        this.pickerB = pickerB;
        this.pickerC = pickerC;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int accentColor = MainActivity.accentColor;
        // settings and selection are shared holders: while settings.element is true only the
        // reminder text updates, and the -1 written below is seen by every holder of the same
        // IntRef.
        if (!settings.element) {
            Intrinsics.checkNotNull(picker);
            picker.performHapticFeedback(4);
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
        MainActivity.updateReminderText(titleView, detailView, pickerA, pickerB, pickerC);
    }
}
