/*
 * Applies one preset reminder offset when its button is clicked. It splits a total minute count
 * across the day, hour and minute pickers and records the chosen preset index in choiceState. It
 * then restyles every preset tab so only the chosen one is marked active, and refreshes the date
 * and time labels. state and choiceState are shared references, so their writes are visible to the
 * code that created this listener.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.IntRef;

import java.util.ArrayList;

public final class TimePresetClickListener implements View.OnClickListener {
    public final BooleanRef state;
    public final NumberPicker dayPicker;
    public final int minutes;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final IntRef choiceState;
    public final int selectedIndex;
    public final ArrayList options;
    public final TextView hintView;
    public final MainActivity activity;
    public final TextView dateLabel;
    public final TextView timeLabel;

    public TimePresetClickListener(BooleanRef state, NumberPicker dayPicker, int minutes,
                                   NumberPicker hourPicker, NumberPicker minutePicker,
                                   IntRef choiceState, int selectedIndex,
                                   ArrayList options, TextView hintView,
                                   MainActivity activity, TextView dateLabel, TextView timeLabel) {
        this.state = state;
        this.dayPicker = dayPicker;
        this.minutes = minutes;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.choiceState = choiceState;
        this.selectedIndex = selectedIndex;
        this.options = options;
        this.hintView = hintView;
        this.activity = activity;
        this.dateLabel = dateLabel;
        this.timeLabel = timeLabel;
    }

    @Override
    public final void onClick(View view) {
        // state is true only while the three pickers are being set, which marks those value
        // changes as coming from this preset.
        state.element = true;
        // Splits minutes into days, hours and minutes. Example: 1530 gives day 1 (1530 / 1440),
        // hour 1 (90 / 60) and minute 30.
        dayPicker.setValue(minutes / 1440);
        hourPicker.setValue((minutes % 1440) / 60);
        minutePicker.setValue(minutes % 60);
        state.element = false;
        choiceState.element = selectedIndex;
        int i = 0;
        for (Object tab : options) {
            int j = i;
            i++;
            // The index can only become negative through int overflow, and in that case iteration
            // stops with an exception.
            if (j < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // Every tab is restyled, and only the one at selectedIndex is marked selected.
            activity.styleTab((TextView) tab, j == selectedIndex);
        }
        hintView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        // Runs after the pickers hold their new values, so the labels show the time that results
        // from the preset.
        MainActivity.updateReminderText(dateLabel, timeLabel, dayPicker, hourPicker, minutePicker);
    }
}
