/*
 * Confirms a day/hour/minute picker dialog. On click it plays tick haptic feedback on tv,
 * dismisses d, and then passes the total in minutes to onResult.
 */
package app.ui;

import android.app.Dialog;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

/** "确认"：关 dialog，把天/时/分换算成分钟后回调 */
public final class TimePickerConfirmListener implements View.OnClickListener {
    public final TextView tv;
    public final Dialog d;
    public final MainCallback onResult;
    public final NumberPicker dp;
    public final NumberPicker hp;
    public final NumberPicker mp;

    public TimePickerConfirmListener(TextView tv, Dialog d, MainCallback onResult, NumberPicker dp, NumberPicker hp, NumberPicker mp) {
        this.tv = tv;
        this.d = d;
        this.onResult = onResult;
        this.dp = dp;
        this.hp = hp;
        this.mp = mp;
    }

    @Override public void onClick(View v) {
        int accent = MainActivity.accentColor;
        tv.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        d.dismiss();
        // One day is 1440 minutes: 1 day, 2 hours and 30 minutes gives 1440 + 120 + 30 = 1590.
        int minutes = dp.getValue() * 1440 + hp.getValue() * 60 + mp.getValue();
        onResult.invoke(minutes);
    }
}
