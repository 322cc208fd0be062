/*
 * One Runnable for many small jobs posted to the UI thread or a worker thread, picked by the kind
 * given at construction; a and b are the kind's two arguments.
 */
package tasks;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public ActionRunnable(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: // (terms or an empty list, TimetableView): CourseActionRunnable 
                app.ui.TimetableView.showTerms((java.util.List) a, (app.ui.TimetableView) b);
                break;

            case 6: // (MainActivity, ReleaseInfo): DelayedLogin 14 
                break;

            case 8: // (MainActivity, Exception): FeedbackSubmitTask 
                break;

            case 11: // (ProgressUpdater, DownloadProgress): DialogActionHandler 
                break;

            case 12: // (MainActivity, MainActivityAction pendingCheck): LoginResultTask 
                break;

            case 13: // (MainActivity, Announcement): DelayedLogin 6 
                break;

            case 16: // (AtomicBoolean, SsoLoginActivity): SsoLoginActivity 
                // The cookie store did not report back in time: open the sign-in page anyway, once.
                if (((java.util.concurrent.atomic.AtomicBoolean) a).compareAndSet(false, true)) {
                    new app.ui.SsoLoginTask((com.solvizo.autologin.SsoLoginActivity) b, 3).run();
                }
                break;

            case 17: // (SsoLoginActivity, queue): SsoLoginActivity 
                {
                    // On the capture thread: the gateway's cookie, then back to the UI thread to keep it.
                    com.solvizo.autologin.SsoLoginActivity activity = (com.solvizo.autologin.SsoLoginActivity) a;
                    String cookie = com.solvizo.autologin.SsoLoginActivity.fetchCookies(android.webkit.CookieManager.getInstance(), (java.util.ArrayList) b);
                    activity.handler.post(new app.ui.LoginStepRunnable(activity, cookie, 0));
                }
                break;

            default:
                break;
        }
    }
}
