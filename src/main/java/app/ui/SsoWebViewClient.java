/*
 * Drives a WebView login flow for SsoLoginActivity, with one class filling two roles chosen by
 * mode. In mode 0 it serves popup windows and only forwards the URL a popup starts loading into
 * the activity's main WebView. For the main page it rewrites navigations through the AppState
 * mapping helpers before they load, and it keeps activity.currentUrl in step with every navigation
 * signal. It also shows and hides the loading bar and the veil, and hands each finished URL to the
 * activity's stage checks, delayed runnables or startCapture. A main-frame load error first falls
 * back to the portal page once, and after that shows the offline panel.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.solvizo.autologin.SsoLoginActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import tasks.ActivityTask;

public final class SsoWebViewClient extends WebViewClient {

    /** Selects the behaviour: 0 for popup windows, 1 for the main login page. */
    public final int mode;

    /**
     * Shared target whose fields (currentUrl, stage, finished, loginPending, sessionSaved and the
     * views) are read and written across all the callbacks. In onPageStarted any mode other than 0
     * takes the main-page path, while the other callbacks act only for exactly 1.
     */
    public final SsoLoginActivity activity;

    public SsoWebViewClient(SsoLoginActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.webkit.WebViewClient
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        switch (this.mode) {
            default:
                super.doUpdateVisitedHistory(webView, url, isReload);
                return;
            case 1:
                super.doUpdateVisitedHistory(webView, url, isReload);
                // History updates can report navigations that never pass through onPageStarted.
                // Comparing against currentUrl means the task is queued only for a real change,
                // not for repeats of the URL already seen.
                if (url != null && StringsKt.startsWith(url, "http", false) && !url.equals(this.activity.currentUrl)) {
                    this.activity.currentUrl = url;
                    Log.d("SSO_LOGIN", "url changed (history) ".concat(url));
                    final SsoLoginActivity ssoLoginActivity = this.activity;
                    // Posting to the handler defers the ActivityTask (tag 9) until after this
                    // callback returns, rather than running it inside the WebView callback.
                    ssoLoginActivity.handler.post(new ActivityTask(ssoLoginActivity, url, webView, 9));
                    return;
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageCommitVisible(WebView view, String url) {
        switch (this.mode) {
            default:
                super.onPageCommitVisible(view, url);
                return;
            case 1:
                super.onPageCommitVisible(view, url);
                // When the callback gives no URL it falls back to the WebView's own URL, and it
                // returns only when both are null.
                if (url == null && (url = view != null ? view.getUrl() : null) == null) {
                    return;
                }
                Log.d("SSO_LOGIN", "onPageCommitVisible url=" + url);
                // Outside stage 1, reaching a logged-in URL starts capture as soon as the page is
                // first visible, without waiting for onPageFinished.
                if (this.activity.stage != 1 && this.activity.isLoggedIn(url)) {
                    this.activity.currentUrl = url;
                    this.activity.startCapture();
                    return;
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(final WebView view, final String url) {
        switch (this.mode) {
            default:
                super.onPageFinished(view, url);
                return;
            case 1:
                super.onPageFinished(view, url);
                // Same null fallback as in onPageCommitVisible.
                String pageUrl = url == null ? view != null ? view.getUrl() : null : url;
                if (pageUrl != null) {
                    Log.d("SSO_LOGIN", "onPageFinished url=" + pageUrl + " stage=" + activity.stage);
                    View loadingBar = activity.loadingBar;
                    // A null loadingBar ends in an exception here, so this callback relies on the
                    // activity's views being set up before any page finishes.
                    if (loadingBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loadingBar");
                        throw null;
                    }
                    loadingBar.setVisibility(View.GONE);
                    View veil = activity.veil;
                    // The veil fades only while VISIBLE (0). Any running animation is cancelled
                    // first so two fades cannot overlap, and SsoLoginTask tag 2 runs when the 140
                    // ms fade ends.
                    if (veil != null && veil.getVisibility() == View.VISIBLE) {
                        veil.animate().cancel();
                        veil.animate().alpha(0.0f).setDuration(140L).withEndAction(new SsoLoginTask(activity, 2)).start();
                    }
                    // currentUrl is stored before the stage check, so the check methods see the
                    // finished page.
                    activity.currentUrl = pageUrl;
                    if (activity.stage == 1) {
                        SsoLoginActivity.checkUrlStageOne(activity, pageUrl);
                    } else {
                        SsoLoginActivity.checkUrlStageTwo(activity, pageUrl);
                    }
                    // A delayed follow-up (LoginStepRunnable tag 1, after 1600 ms) is scheduled only
                    // if the flow is not finished, no login is pending, the URL passes the "http"
                    // check and the WebVPN prefix check, and it is neither a logged-in page nor
                    // the login page.
                    if (!activity.finished && !activity.loginPending && StringsKt.startsWith(pageUrl, "http", false) && !activity.isLoggedIn(pageUrl) && StringsKt.contains(pageUrl, activity.getWebVpnPrefix(), false) && !activity.isLoginPage(pageUrl)) {
                        activity.handler.postDelayed(new LoginStepRunnable(activity, pageUrl, 1), 1600L);
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, final String url, Bitmap bitmap) {
        switch (this.mode) {
            case 0:
                // In popup mode super is not called. The popup's URL is loaded in the main WebView
                // instead, and SsoLoginTask tag 4 is queued 500 ms later.
                if (url != null && !StringsKt.isBlank(url)) {
                    Log.d("SSO_LOGIN", "popup window -> ".concat(url));
                    this.activity.hideTip();
                    WebView mainWebView = activity.webView;
                    if (mainWebView != null) {
                        mainWebView.loadUrl(url);
                        activity.handler.postDelayed(new SsoLoginTask(activity, 4), 500L);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                if (url != null && webView != null && StringsKt.startsWith(url, "http", false)) {
                    // webvpnToSsoUrl takes precedence and mapToVpnUrl is tried only when it
                    // returns null.
                    String ssoUrl = AppState.webvpnToSsoUrl(url);
                    if (ssoUrl == null) {
                        ssoUrl = AppState.mapToVpnUrl(url);
                    }
                    // Reloading only when the mapped URL differs keeps a URL that maps to itself
                    // from reloading forever. Returning early skips the loading bar, veil and tip
                    // work for the load being replaced.
                    if (ssoUrl != null && !ssoUrl.equals(url)) {
                        Log.d("SSO_LOGIN", "rewrite(page-start) " + url + " -> " + ssoUrl);
                        webView.loadUrl(ssoUrl);
                        return;
                    }
                }
                View loadingBar = this.activity.loadingBar;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                    if (url != null) {
                        this.activity.currentUrl = url;
                        Log.d("SSO_LOGIN", "onPageStarted ".concat(url));
                    }
                    if (url != null && StringsKt.startsWith(url, "http", false)) {
                        // Every http page start queues LoginStepRunnable tag 2 with the URL.
                        this.activity.handler.post(new LoginStepRunnable(this.activity, url, 2));
                    }
                    if (url != null && StringsKt.startsWith(url, "http", false)) {
                        // Picks one of three veil messages by testing the WebVPN prefix first,
                        // then the fixed path segment, and uses the third message otherwise.
                        this.activity.showVeil(StringsKt.contains(url, this.activity.getWebVpnPrefix(), false) ? "正在进入教务系统…" : StringsKt.contains(url, "/https/77726476706e69737468656265737421e3e44ed23e2a7d1e7b0c9ce29b5b/", false) ? "正在通过统一认证…" : "正在打开统一认证…");
                    }
                    this.activity.hideTip();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("loadingBar");
                throw null;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        switch (this.mode) {
            default:
                super.onReceivedError(webView, request, error);
                return;
            case 1:
                super.onReceivedError(webView, request, error);
                // A null request is treated like a main-frame failure, and errors from
                // sub-resources are ignored.
                if (request == null || request.isForMainFrame()) {
                    Uri failedUri = request != null ? request.getUrl() : null;
                    CharSequence description = error != null ? error.getDescription() : null;
                    Log.d("SSO_LOGIN", "onReceivedError " + failedUri + " -> " + description);
                    Uri requestUri = request != null ? request.getUrl() : null;
                    String failedUrl = requestUri != null ? requestUri.toString() : null;
                    // Falls back to an empty string so the host check below always gets a non-null
                    // value.
                    if (failedUrl == null) {
                        failedUrl = "";
                    }
                    // sessionSaved acts as a one-shot flag. The first failure on the sso host
                    // hides the veil and bar, shows the WebView and loads the portal page; any
                    // later failure, or a failure on another host, goes to the offline panel.
                    if (CampusHelper.isSsoPage(failedUrl) && !this.activity.sessionSaved) {
                        this.activity.sessionSaved = true;
                        Log.w("SSO_LOGIN", "sso direct unreachable, fallback to webvpn portal");
                        View veil = this.activity.veil;
                        if (veil == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("veil");
                            throw null;
                        }
                        veil.setVisibility(View.GONE);
                        View loadingBar = this.activity.loadingBar;
                        if (loadingBar == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("loadingBar");
                            throw null;
                        }
                        loadingBar.setVisibility(View.GONE);
                        WebView mainWebView = this.activity.webView;
                        if (mainWebView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        mainWebView.setVisibility(View.VISIBLE);
                        mainWebView.loadUrl(CampusHelper.vpnOrigin());
                        return;
                    }
                    View veil = this.activity.veil;
                    if (veil == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("veil");
                        throw null;
                    }
                    veil.setVisibility(View.GONE);
                    View loadingBar = this.activity.loadingBar;
                    if (loadingBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loadingBar");
                        throw null;
                    }
                    loadingBar.setVisibility(View.GONE);
                    WebView mainWebView = this.activity.webView;
                    if (mainWebView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    // The WebView is made INVISIBLE (4) rather than GONE, so it keeps its layout
                    // space while the offline panel is shown.
                    mainWebView.setVisibility(View.INVISIBLE);
                    View offlinePanel = this.activity.offlinePanel;
                    if (offlinePanel != null) {
                        offlinePanel.setVisibility(View.VISIBLE);
                        this.activity.hideTip();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("offlinePanel");
                        throw null;
                    }
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Uri uri;
        String urlString;
        switch (this.mode) {
            default:
                return super.shouldOverrideUrlLoading(webView, request);
            case 1:
                if (request != null && (uri = request.getUrl()) != null) {
                    urlString = uri.toString();
                } else {
                    urlString = null;
                }
                if (urlString != null) {
                    Log.d("SSO_LOGIN", "shouldOverrideUrlLoading " + urlString);
                    // Only main-frame navigations are rewritten. Returning true cancels the
                    // original request because loadUrl has already started the mapped one.
                    if (request.isForMainFrame()) {
                        String ssoUrl = AppState.webvpnToSsoUrl(urlString);
                        if (ssoUrl != null) {
                            Log.d("SSO_LOGIN", "rewrite cas -> ".concat(ssoUrl));
                            if (webView != null) {
                                webView.loadUrl(ssoUrl);
                                return true;
                            }
                            return true;
                        }
                        // Tried only after webvpnToSsoUrl returns null, matching the order used in
                        // onPageStarted.
                        String vpnUrl = AppState.mapToVpnUrl(urlString);
                        if (vpnUrl != null) {
                            Log.d("SSO_LOGIN", "rewrite internal -> ".concat(vpnUrl));
                            if (webView != null) {
                                webView.loadUrl(vpnUrl);
                                return true;
                            }
                            return true;
                        }
                        // Returning false lets the WebView load the URL unchanged.
                        return false;
                    }
                    return false;
                }
                return false;
        }
    }
}
