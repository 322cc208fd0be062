/*
 * Handles toggling of three switches, chosen by mode: the alerts switch and the course-table
 * switch of a MainActivity, and a switch that passes its state to a TimetableBuilder. Each one
 * saves or forwards the new checked state.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import com.solvizo.autologin.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object owner;

    public SwitchCheckListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = (MainActivity) this.owner;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                // The "enabled" flag is saved in both directions. Only turning it off also sets
                // "active" to false, resets "fails" to 0 and cancels notification id 77 through
                // NotificationManagerCompat. A throw from that cancel is caught and passed to ResultKt.createFailure.
                activity.getSharedPreferences("alerts", 0).edit().putBoolean("enabled", checked).apply();
                if (!checked) {
                    Context applicationContext = activity.getApplicationContext();
                    SharedPreferences store = applicationContext.getSharedPreferences("alerts", 0);
                    androidx.core.app.NotificationManagerCompat notifications = androidx.core.app.NotificationManagerCompat.from(applicationContext);
                    store.edit().putBoolean("active", false).putInt("fails", 0).apply();
                    try {
                        notifications.cancel(null, 77);
                    } catch (Throwable e) {
                        kotlin.ResultKt.createFailure(e);
                    }
                }
                if (checked) {
                    activity.requestNotificationPermission();
                    activity.showToast("掉线或认证失败时会推送提醒");
                } else {
                    activity.showToast("已关闭掉线提醒");
                }
                // settingsCheckSummary must have been assigned before the switch is toggled,
                // otherwise the code throws. DelayedLogin is posted on that view to run 800 ms
                // later.
                View view = activity.settingsCheckSummary;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsCheckSummary");
                    throw null;
                }
                view.postDelayed(new DelayedLogin(activity, 0), 800L);
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.owner;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                Intrinsics.checkNotNullParameter(activity, "context");
                activity.getSharedPreferences("course_feature", 0).edit().putBoolean("enabled", checked).apply();
                activity.applyCourseVisibility();
                // Only when the switch is turned off while page 3 is current does it switch to
                // page 0. The saved course data is not touched here, which matches the "data kept"
                // toast.
                if (!checked && activity.currentPage == 3) {
                    activity.showPage(0, false);
                }
                activity.showToast(checked ? "课表已打开" : "课表已关闭，数据已保留");
                break;
            }
            default: {
                TimetableBuilder builder = (TimetableBuilder) this.owner;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                // The checked state is handed to builder.invoke unchanged.
                builder.invoke(checked);
                break;
            }
        }
    }
}
