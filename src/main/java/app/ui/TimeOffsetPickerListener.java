/*
 * Recomputes the reminder lead-time label whenever the day, hour or minute picker changes,
 * converting the three values to minutes and formatting them with ReminderPrefs.formatLeadTime.
 */
package app.ui;

import android.widget.NumberPicker;
import android.widget.TextView;

public final class TimeOffsetPickerListener implements NumberPicker.OnValueChangeListener {
	public TimeOffsetPickerListener(TextView timeLabel, NumberPicker dayPicker, NumberPicker hourPicker,
			NumberPicker minutePicker) {
		this.timeLabel = timeLabel;
		this.dayPicker = dayPicker;
		this.hourPicker = hourPicker;
		this.minutePicker = minutePicker;
	}

	public final TextView timeLabel;
	public final NumberPicker dayPicker;
	public final NumberPicker hourPicker;
	public final NumberPicker minutePicker;

	@Override
	public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// All three pickers are read, not just the one that fired; 1 day, 2 h and 30 min give 1440
		// + 120 + 30 = 1590.
		int days = dayPicker.getValue();
		int hours = hourPicker.getValue();
		// Total lead time in minutes
		int total = days * 24 * 60 + hours * 60 + minutePicker.getValue();
		this.timeLabel.setText(ReminderPrefs.formatLeadTime(total));
	}
}
