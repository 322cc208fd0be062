/*
 * Deferred step of the login flow; its string holds cookie text in mode 0 and a URL otherwise.
 * Every branch first checks that the activity is not finishing or finished, so a task that runs
 * late does nothing. Mode 0 saves the session with a CourseSessionSaver chosen by stage. Mode 1
 * injects the page probe, whose answer goes to BlankPageCheckCallback. Any other mode runs
 * stageTwoCheckTask when the URL is a WebVPN portal page.
 */
package app.ui;

import android.util.Log;
import android.webkit.WebView;

import com.solvizo.autologin.SsoLoginActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 登录页的延后任务：mode 0 处理取到的 Cookie，mode 1 对当前页做空白检测，
 * 其他情况检测到门户页时立即执行跳转任务。
 */
public final class LoginStepRunnable implements Runnable {

    public final int mode;
    public final SsoLoginActivity activity;
    public final String url;

    public LoginStepRunnable(SsoLoginActivity activity, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (activity.isFinishing() || activity.finished) {
                    return;
                }

                // When StringsKt.isBlank is true for the cookie text, captured is reset and document.cookie
                // is read through CookieCallback instead of saving.
                if (StringsKt.isBlank(url)) {
                    activity.captured = false;
                    SsoLoginActivity.log("cookie manager empty, fallback to document.cookie");
                    WebView webView = activity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }

                    webView.evaluateJavascript("document.cookie", new CookieCallback(activity));
                } else if (activity.stage == 1) {
                    activity.saveSession(url, new CourseSessionSaver(activity, 0));
                } else {
                    activity.saveSession(url, new CourseSessionSaver(activity, 1));
                }
                return;
            case 1:
                // Probes only if no reload is pending and the WebView is still on the URL this
                // task was posted for, so a task left over from an earlier page is dropped.
                if (!activity.finished && !activity.isFinishing() && !activity.loginPending && Intrinsics.areEqual(activity.currentUrl, url)) {
                    WebView webView = activity.webView;
                    if (webView != null) {
                        // The script returns -1 while an input, textarea, select or editable
                        // element has focus. It returns 1 when the body has non-space text, media
                        // elements or any children, and 0 otherwise, including when there is no
                        // body.
                        webView.evaluateJavascript("(function(){var b=document.body;if(!b)return 0;var a=document.activeElement;if(a&&(a.tagName=='INPUT'||a.tagName=='TEXTAREA'||a.tagName=='SELECT'||a.isContentEditable))return -1;var t=(b.innerText||'').replace(/\\s/g,'');if(t.length>0)return 1;if(document.querySelectorAll('iframe,frame,img,canvas,svg').length>0)return 1;if(b.children.length>0)return 1;return 0;})()", new BlankPageCheckCallback(activity, url));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                return;
            default:
                if (activity.finished || activity.isFinishing() || !activity.isWebVpnPortal(url)) {
                    return;
                }

                Log.d("SSO_LOGIN", "portal detected at page-start, jump to jw now");
                // Runs the stage-two check task directly inside this runnable.
                activity.stageTwoCheckTask.run();
                return;
        }
    }

}
