/*
 * Takes the text returned by a script run in a WebView, strips its quoting and escapes, filters it
 * into a cookie string and hands that to the SSO login activity. An empty cookie clears the
 * activity's finished flag and shows a retry tip. Otherwise the session is saved, with the
 * CourseSessionSaver mode chosen by the activity's current stage.
 */
package app.ui;

import android.util.Log;
import android.webkit.ValueCallback;

import com.solvizo.autologin.SsoLoginActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CookieCallback implements ValueCallback {
    public final SsoLoginActivity activity;

    public CookieCallback(SsoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String raw = (String) value;

        // The script result arrives as a quoted, escaped string literal.
        String text;
        // A null result, a result rejected by isBlank, or the literal text null all become the empty
        // string, which later takes the empty-cookie branch.
        if (raw != null && !StringsKt.isBlank(raw) && !raw.equals("null")) {
            String trimmed = StringsKt.trim(raw).toString();
            // The first and last characters are dropped only when the trimmed text has at least
            // two characters and passes both quote checks.
            if (trimmed.length() >= 2 && StringsKt.startsWith(trimmed, "\"", false)
                    && StringsKt.endsWith(trimmed, "\"", false)) {
                String unquoted = trimmed.substring(1, trimmed.length() - 1);
                Intrinsics.checkNotNullExpressionValue(unquoted, "substring(...)");
                trimmed = unquoted;
            }

            String unescaped = StringsKt.replace(trimmed, "\\\"", "\"", false);
            unescaped = StringsKt.replace(unescaped, "\\\\", "\\", false);
            text = unescaped;
        } else {
            text = "";
        }

        // Filtering runs even on the empty string, and only its length is logged, never the cookie
        // itself.
        String cookie = SsoLoginActivity.filterCookies(text);
        SsoLoginActivity.log("document.cookie length=" + cookie.length());
        if (StringsKt.isBlank(cookie)) {
            Log.w("SSO_LOGIN", "cookie empty, cannot proceed");
            activity.finished = false;
            activity.showTip("没取到 WebVPN 登录凭证，点右上角「重新登录」重试", true);
        } else if (activity.stage == 1) {
            activity.saveSession(cookie, new CourseSessionSaver(activity, 0));
        } else {
            activity.saveSession(cookie, new CourseSessionSaver(activity, 1));
        }
    }
}
