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

    public CookieFlushCallback(CookieManager cookieManager, AtomicBoolean atomicBoolean, SsoLoginActivity ssoLoginActivity) {
        this.cookies = cookieManager;
        this.flushed = atomicBoolean;
        this.activity = ssoLoginActivity;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        Boolean result = (Boolean) obj;
        CookieManager cookieManager = this.cookies;
        cookieManager.flush();
        // Only the first callback continues the login flow
        if (this.flushed.compareAndSet(false, true)) {
            SsoLoginActivity ssoLoginActivity = this.activity;
            // Posting to the activity's handler runs SsoLoginTask with code 3 on that handler's
            // thread instead of inside the callback.
            ssoLoginActivity.handler.post(new SsoLoginTask(ssoLoginActivity, 3));
        }
    }
}
