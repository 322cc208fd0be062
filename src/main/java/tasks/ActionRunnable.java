/*
 * One Runnable for many small jobs posted to the UI thread or a worker thread, picked by the kind
 * given at construction; first and second are the kind's two arguments.
 */
package tasks;

import android.webkit.CookieManager;
import app.ui.Announcement;
import app.ui.LoginStepRunnable;
import app.ui.MainActivityAction;
import app.ui.ProgressUpdater;
import app.ui.ReleaseInfo;
import app.ui.SsoLoginTask;
import app.ui.TimetableView;
import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.SsoLoginActivity;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: // (terms or an empty list, TimetableView): CourseActionRunnable 
                TimetableView.showTerms((List) first, (TimetableView) second);
                break;

            case 6: // (MainActivity, ReleaseInfo): DelayedLogin 14 
                {
                    // The automatic check found an update. While another dialog shows, it waits in
                    // pendingUpdate until the announcement dialog closes (DialogDismissHandler 0).
                    MainActivity activity = (MainActivity) first;
                    ReleaseInfo update = (ReleaseInfo) second;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        break;
                    }
                    if (activity.currentDialog != null && activity.currentDialog.isShowing()) {
                        activity.pendingUpdate = update;
                        break;
                    }
                    activity.showUpdateDialog(update);
                }
                break;

            case 8: // (MainActivity, Exception): FeedbackSubmitTask 
                {
                    // The feedback was not stored; FeedbackSubmitTask has already kept it as the draft.
                    MainActivity activity = (MainActivity) first;
                    Exception error = (Exception) second;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        break;
                    }
                    String reason = error.getMessage();
                    if (error instanceof IOException || reason == null || reason.trim().isEmpty()) {
                        reason = "网络连接失败";
                    }
                    activity.showToast("提交失败：" + reason + "，草稿已保留");
                }
                break;

            case 11: // (ProgressUpdater, DownloadProgress): DialogActionHandler 
                ((ProgressUpdater) first).invoke(second);
                break;

            case 12: // (MainActivity, MainActivityAction pendingCheck): LoginResultTask 
                // The check asked for while another ran: run it now unless the screen is gone.
                if (!((MainActivity) first).isFinishing() && !((MainActivity) first).isDestroyed()) {
                    ((MainActivityAction) second).invoke();
                }
                break;

            case 13: // (MainActivity, Announcement): DelayedLogin 6 
                {
                    // Each announcement is shown once: ids up to the last one closed are skipped.
                    // While another dialog shows, it waits in pendingAnnouncement (DismissHandler 1).
                    MainActivity activity = (MainActivity) first;
                    Announcement announcement = (Announcement) second;
                    if (activity.isFinishing() || activity.isDestroyed()
                            || announcement.id <= activity.getPrefs().getLong("last_announcement_id_v1", -1L)) {
                        break;
                    }
                    if (activity.currentDialog != null && activity.currentDialog.isShowing()) {
                        activity.pendingAnnouncement = announcement;
                        break;
                    }
                    activity.showAnnouncement(announcement);
                }
                break;

            case 16: // (AtomicBoolean, SsoLoginActivity): SsoLoginActivity 
                // The cookie store did not report back in time: open the sign-in page anyway, once.
                if (((AtomicBoolean) first).compareAndSet(false, true)) {
                    new SsoLoginTask((SsoLoginActivity) second, 3).run();
                }
                break;

            case 17: // (SsoLoginActivity, queue): SsoLoginActivity 
                {
                    // On the capture thread: the gateway's cookie, then back to the UI thread to keep it.
                    SsoLoginActivity activity = (SsoLoginActivity) first;
                    String cookie = SsoLoginActivity.fetchCookies(CookieManager.getInstance(), (ArrayList) second);
                    activity.handler.post(new LoginStepRunnable(activity, cookie, 0));
                }
                break;

            default:
                break;
        }
    }
}
