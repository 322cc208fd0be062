/*
 * Receives the string answer of the page probe that LoginStepRunnable runs in mode 1, parses it
 * into an int and, on a blank result, reloads the captured URL behind a veil.
 */
package app.ui;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.solvizo.autologin.SsoLoginActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 空白页检测回调：脚本结果为 0 时，若页面未结束且尚未重载过，则重新加载一次。
 */
public final class BlankPageCheckCallback implements ValueCallback {

    public final SsoLoginActivity activity;
    public final String url;

    public BlankPageCheckCallback(SsoLoginActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String answer = (String) value;
        // result stays -1 when the value is null or not parsed as an integer, so such answers never
        // trigger a reload.
        int result = -1;
        String trimmed = answer != null ? StringsKt.trim(answer).toString() : null;
        if (trimmed != null) {
            Integer num = StringsKt.toIntOrNull(trimmed);
            if (num != null) {
                result = num.intValue();
            }
        }
        SsoLoginActivity.log("blank check result=" + result + " url=" + url);
        // Only 0 means blank. The probe returns -1 while a form field has focus and 1 when it
        // finds any content, and both leave here.
        if (result != 0) {
            return;
        }

        if (activity.finished || activity.loginPending) {
            return;
        }

        // Setting loginPending before loading makes the reload one-shot: both the check above and
        // LoginStepRunnable mode 1 skip while it is true.
        activity.loginPending = true;
        SsoLoginActivity.log("blank page detected, reload once");
        activity.showVeil("正在重新加载…");
        WebView webView = activity.webView;
        if (webView != null) {
            // Reloads the URL captured when the probe was scheduled, not whatever page is current
            // now.
            webView.loadUrl(url);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }
}
