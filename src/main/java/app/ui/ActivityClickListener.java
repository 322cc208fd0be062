/*
 * Click listener bound to a MainActivity. Mode 0 calls showPage with the stored value and true.
 * Any other mode first writes the value to selectedIndex and then calls updateIspChips, so the
 * refresh reads the new index.
 */
package app.ui;

import android.view.View;

import com.solvizo.autologin.MainActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final int value;

    public ActivityClickListener(MainActivity activity, int value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
            {
                activity.showPage(value, true);
                return;
            }
            default:
                activity.selectedIndex = value;
                activity.updateIspChips();
                return;
        }
    }
}
