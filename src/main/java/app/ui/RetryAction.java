/*
 * The one automatic retry of a login from the connect page. LoginResultTask posts it 700 ms after an
 * outcome that asks to be retried later (attempt 0 only); it runs the same request again through
 * MainActivity.startCampusLogin as attempt 1, so a second retryable outcome is not retried again.
 */
package app.ui;

import com.solvizo.autologin.MainActivity;

public final class RetryAction implements Runnable {
    public final MainActivity activity;
    public final String message;
    public final Credentials credentials;
    public final boolean autoLogin;

    public RetryAction(MainActivity activity, String message, Credentials credentials, boolean autoLogin) {
        this.activity = activity;
        this.message = message;
        this.credentials = credentials;
        this.autoLogin = autoLogin;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        MainActivity.startCampusLogin(activity, message, credentials, autoLogin, 1);
    }
}
