/*
 * Keeps a summary label in step with a NumberPicker whose values are indexes into a list of minute
 * counts.
 */
package app.ui;

import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public final class ReminderPickerListener implements NumberPicker.OnValueChangeListener {
    public final TextView summaryView;
    public final List options;

    public ReminderPickerListener(TextView summaryView, List options) {
        this.summaryView = summaryView;
        this.options = options;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The new picker value indexes options. An entry of 0 shows the fixed no-reminder text;
        // any other count, e.g. 15, shows the advance text built around that number.
        String summary = ((Number) options.get(newVal)).intValue() == 0 ? "不写" : "提前 " + options.get(newVal) + " 分钟";
        summaryView.setText(summary);
    }
}
