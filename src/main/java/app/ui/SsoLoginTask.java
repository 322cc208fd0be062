/*
 * Performs one deferred step of a WebView sign-on flow owned by SsoLoginActivity, chosen by the
 * action code fixed at construction and run whenever it is posted as a Runnable. The steps read
 * and write the activity's shared state directly: finished, captureEnabled, stage, currentUrl,
 * both WebViews, the veil, and the handler that schedules stageOneCheckTask.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.solvizo.autologin.SsoLoginActivity;

// Runs one deferred step of the SSO login flow, selected by action.
public final class SsoLoginTask implements Runnable {
    /**
     * Selects the branch in run(); codes 0 to 3 each have their own step, and every other value
     * falls through to the teardown branch.
     */
    public final int action;
    public final SsoLoginActivity activity;

    public SsoLoginTask(SsoLoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Nothing is shown once the activity is finished or the current URL already counts
                // as logged in, so a late check after success stays silent.
                if (activity.finished || activity.isLoggedIn(activity.currentUrl)) {
                    return;
                }
                activity.showTip("\u8fd8\u6ca1\u8fdb\u5230\u6559\u52a1\u7cfb\u7edf\uff0c\u70b9\u53f3\u4e0a\u89d2\u300c\u91cd\u65b0\u767b\u5f55\u300d\u518d\u8bd5\u4e00\u6b21", true);
                return;
            case 1:
                // captureEnabled is a one-shot latch set before loading, so a second run of action
                // 1 returns here and the entry page is never loaded twice.
                if (activity.finished || activity.captureEnabled) {
                    return;
                }
                activity.captureEnabled = true;
                String jwRoot = activity.stage == 1
                        ? CampusHelper.vpnOrigin() + "/http/77726476706e69737468656265737421e9f34b8b3f232649641dc7a99c406d3621/"
                        : CampusHelper.vpnOrigin() + "/http/77726476706e69737468656265737421e9fd529b2b287c1e67129ce29d51367b05dc/";
                String jwUrl = util.Strings.concat(jwRoot, activity.stage == 1 ? kotlin.text.StringsKt.trimStart("sigin", '/') : kotlin.text.StringsKt.trimStart("gmis/oauthLogin/yzdx", '/'));
                SsoLoginActivity.log("enter jw via sso: " + jwUrl);
                activity.showTip("\u6b63\u5728\u8fdb\u5165\u6559\u52a1\u7cfb\u7edf\u2026", false);
                WebView webView = activity.webView;
                // A missing webView never reaches loadUrl, because the branch ends in throw null,
                // which raises a NullPointerException.
                if (webView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                webView.loadUrl(jwUrl);
                // Re-arm the timeout check for this stage.
                activity.handler.removeCallbacks(activity.stageOneCheckTask);
                activity.handler.postDelayed(activity.stageOneCheckTask, 15000L);
                return;
            case 2:
                View veil = activity.veil;
                if (veil == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("veil");
                    throw null;
                }
                // The veil is hidden only once its alpha is exactly 0, and is left alone while it
                // is still visible or fading; GONE also stops it taking layout space.
                if (veil.getAlpha() == 0.0f) {
                    veil.setVisibility(View.GONE);
                }
                return;
            case 3:
                if (activity.isFinishing()) {
                    return;
                }
                SsoLoginActivity.log("load entry=" + CampusHelper.ssoEntryUrl() + " (cookies wiped)");
                long clearStart = SystemClock.uptimeMillis();
                // Each clear sits in its own try, so a failure is only logged and the sign-on page
                // still loads.
                try {
                    WebStorage.getInstance().deleteAllData();
                } catch (Exception e) {
                    SsoLoginActivity.log("clear web storage failed: " + e.getMessage());
                }
                long storageCleared = SystemClock.uptimeMillis();
                try {
                    WebViewDatabase.getInstance(activity).clearFormData();
                } catch (Exception formError) {
                    SsoLoginActivity.log("clear form data failed: " + formError.getMessage());
                }
                long formCleared = SystemClock.uptimeMillis();
                Log.w("SSO_LOGIN", "clearWebStorage: storage=" + (storageCleared - clearStart) + "ms form=" + (formCleared - storageCleared) + "ms");
                WebView entryWebView = activity.webView;
                if (entryWebView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                entryWebView.loadUrl(CampusHelper.ssoEntryUrl());
                return;
            default:
                // Teardown errors are swallowed, and the field is nulled afterwards either way, so
                // later code sees no second WebView.
                try {
                    WebView popup = activity.secondWebView;
                    if (popup != null) {
                        popup.stopLoading();
                    }
                    WebView stoppedPopup = activity.secondWebView;
                    if (stoppedPopup != null) {
                        stoppedPopup.destroy();
                    }
                } catch (Exception unused) {
                }
                activity.secondWebView = null;
        }
    }
}
