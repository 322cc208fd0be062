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
                break;

            case 6: // (MainActivity, ReleaseInfo): DelayedLogin 14 
                break;

            case 8: // (MainActivity, Exception): FeedbackSubmitTask 
                break;

            case 11: // (ProgressUpdater, DownloadProgress): DialogActionHandler 
                break;

            case 12: // (MainActivity, MainActivityAction pendingCheck): LoginResultTask 
                // The check asked for while another ran: run it now unless the screen is gone.
                if (!((com.solvizo.autologin.MainActivity) a).isFinishing() && !((com.solvizo.autologin.MainActivity) a).isDestroyed()) {
                    ((app.ui.MainActivityAction) b).invoke();
                }
                break;

            case 13: // (MainActivity, Announcement): DelayedLogin 6 
                break;

            case 16: // (AtomicBoolean, SsoLoginActivity): SsoLoginActivity 
                break;

            case 17: // (SsoLoginActivity, queue): SsoLoginActivity 
                break;

            default:
                break;
        }
    }
}
