/*
 * Applies the outcome of an update check to a MainActivity when run: it clears the activity's
 * updateCheckRunning flag, refreshes its UI, and then shows a failure toast, an update dialog, a
 * deferred pending update, or an up-to-date toast.
 */
package app.ui;

import android.app.Dialog;

import com.solvizo.autologin.MainActivity;

public final class UpdateResultTask implements Runnable {
    public final MainActivity activity;
    public final boolean checkFailed;
    public final ReleaseInfo update;
    public final boolean showUpdate;

    public UpdateResultTask(MainActivity activity, boolean checkFailed, ReleaseInfo update, boolean showUpdate) {
        this.activity = activity;
        this.checkFailed = checkFailed;
        this.update = update;
        this.showUpdate = showUpdate;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // A finishing or destroyed activity must not be touched, so the result is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The flag is cleared before refreshUi so the refreshed UI no longer shows a check in
        // progress.
        activity.updateCheckRunning = false;
        activity.refreshUi();
        if (checkFailed) {
            activity.showToast("检查失败，请检查网络后重试");
            return;
        }
        ReleaseInfo update = this.update;
        if (update != null && showUpdate) {
            // Another dialog is open: keep the update to show it later.
            Dialog dialog = activity.currentDialog;
            if (dialog != null && dialog.isShowing()) {
                activity.pendingUpdate = update;
                return;
            }
            activity.showUpdateDialog(update);
            return;
        }
        // Reached when no update was found or showUpdate is false, so a found update with
        // showUpdate false still reports up to date.
        activity.showToast("已是最新版本");
    }
}
