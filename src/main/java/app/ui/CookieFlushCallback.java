/*
 * Callback for a cookie operation that saves the cookie store and then resumes the single sign-on
 * login flow once. The shared AtomicBoolean makes sure only one invocation continues.
 */
package app.ui;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.solvizo.autologin.SsoLoginActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CookieFlushCallback implements ValueCallback {
    public final CookieManager cookies;
    public final AtomicBoolean flushed;
    public final SsoLoginActivity activity;

    public CookieFlushCallback(CookieManager cookies, AtomicBoolean flushed, SsoLoginActivity activity) {
        this.cookies = cookies;
        this.flushed = flushed;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        cookies.flush();
        // Only the first callback continues the login flow
        if (this.flushed.compareAndSet(false, true)) {
            // Posting to the activity's handler runs SsoLoginTask with code 3 on that handler's
            // thread instead of inside the callback.
            activity.handler.post(new SsoLoginTask(activity, 3));
        }
    }
}
