/*
 * Chrome client for the SSO login WebView that handles popup windows and page-load progress. When
 * a page asks for a new window, it builds a second WebView with JavaScript and DOM storage on,
 * gives it an SsoWebViewClient, stores it in the activity's secondWebView and passes it back
 * through the message's transport. Progress updates drive the activity's loadingBar: it is hidden
 * at 100 and shown with the current value below that.
 */
package app.ui;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.solvizo.autologin.SsoLoginActivity;

public final class SsoWebChromeClient extends WebChromeClient {
    public final SsoLoginActivity activity;

    public SsoWebChromeClient(SsoLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        WebView.WebViewTransport transport;
        // A missing message or a payload that is not a WebViewTransport returns false, which tells
        // WebView not to open the window.
        if (message != null) {
            Object payload = message.obj;
            if (payload instanceof WebView.WebViewTransport) {
                transport = (WebView.WebViewTransport) payload;
            } else {
                transport = null;
            }
            if (transport != null) {
                Context context;
                // The activity is used as the context when the source view or its context is null.
                if (view == null || (context = view.getContext()) == null) {
                    context = activity;
                }
                WebView popup = new WebView(context);
                popup.getSettings().setJavaScriptEnabled(true);
                popup.getSettings().setDomStorageEnabled(true);
                popup.setWebViewClient(new SsoWebViewClient(activity, 0));
                activity.secondWebView = popup;
                transport.setWebView(popup);
                // sendToTarget must come after setWebView, so that the requesting page receives
                // the new popup.
                message.sendToTarget();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        ProgressBar loadingBar = activity.loadingBar;
        // When loadingBar is null, the call returns here and progress is never shown.
        if (loadingBar == null) return;
        if (progress >= 100) {
            loadingBar.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setProgress(progress);
        }
    }
}
