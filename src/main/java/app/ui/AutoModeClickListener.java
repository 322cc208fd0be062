/*
 * Click handler that switches the stored automatic mode between "eco" and "fast" in the "settings"
 * preferences. It then refreshes the activity, closes the dialog held in dialogRef.element and shows a
 * toast naming the new mode.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.solvizo.autologin.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AutoModeClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean ecoMode;
    public final Ref.ObjectRef dialogRef;

    public AutoModeClickListener(MainActivity activity, boolean ecoMode, Ref.ObjectRef dialogRef) {
        this.activity = activity;
        this.ecoMode = ecoMode;
        this.dialogRef = dialogRef;
    }

    @Override
    public final void onClick(View view) {
        // A true flag selects the power-saving ("eco") mode
        String targetMode = ecoMode ? "eco" : "fast";
        MainActivity activity = this.activity;

        // A missing key reads as "eco", and a null stored value is mapped to "eco" just below, so
        // the comparison never sees null.
        String storedMode = activity.getSharedPreferences("settings", 0).getString("auto_mode", "eco");
        if (storedMode == null) {
            storedMode = "eco";
        }

        // Changes apply only when the target differs from the stored mode. For example, with
        // ecoMode false and "eco" stored, "fast" is saved, login work is rescheduled if
        // auto_enabled is set, and notification permission is requested if auto mode is on.
        // Re-selecting the current mode skips this block, but the refresh and toast below still
        // run.
        if (!targetMode.equals(storedMode)) {
            String newModeStr = !targetMode.equals("eco") ? "fast" : "eco";
            activity.getSharedPreferences("settings", 0).edit().putString("auto_mode", newModeStr).apply();

            if (activity.getSharedPreferences("settings", 0).getBoolean("auto_enabled", false)) {
                CampusHelper.scheduleLoginWork(activity);
            }

            if (activity.isAutoEnabled() && targetMode.equals("fast")) {
                activity.requestNotificationPermission();
            }
        }

        activity.refreshTips(true);
        activity.refreshUi();
        View summary = activity.settingsCheckSummary;
        // A null settingsCheckSummary ends in throw null, raising NullPointerException before the
        // dialog is dismissed or the toast shown.
        if (summary != null) {
            summary.postDelayed(new DelayedLogin(activity, 3), 1800L);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("settingsCheckSummary");
            throw null;
        }
        Dialog dialog = (Dialog) dialogRef.element;
        if (dialog != null) dialog.dismiss();
        activity.refreshTips(true);
        activity.showToast(ecoMode ? "已切到省电模式" : "已切到快速模式 · 通知栏会常驻一条");
    }
}
