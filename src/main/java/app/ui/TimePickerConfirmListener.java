/*
 * Confirms a day/hour/minute picker dialog. On click it plays tick haptic feedback on button,
 * dismisses dialog, and then passes the total in minutes to onResult.
 */
package app.ui;

import android.app.Dialog;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

/** "确认"：关 dialog，把天/时/分换算成分钟后回调 */
public final class TimePickerConfirmListener implements View.OnClickListener {
    public final TextView button;
    public final Dialog dialog;
    public final MainCallback onResult;
    public final NumberPicker dayPicker;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;

    public TimePickerConfirmListener(TextView button, Dialog dialog, MainCallback onResult, NumberPicker dayPicker, NumberPicker hourPicker, NumberPicker minutePicker) {
        this.button = button;
        this.dialog = dialog;
        this.onResult = onResult;
        this.dayPicker = dayPicker;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
    }

    @Override public void onClick(View v) {
        button.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        dialog.dismiss();
        // One day is 1440 minutes: 1 day, 2 hours and 30 minutes gives 1440 + 120 + 30 = 1590.
        int minutes = dayPicker.getValue() * 1440 + hourPicker.getValue() * 60 + minutePicker.getValue();
        onResult.invoke(minutes);
    }
}
