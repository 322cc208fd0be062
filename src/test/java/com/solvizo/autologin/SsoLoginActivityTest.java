/*
 * The sign-in screen of the timetable (SsoLoginActivity) against the WebVPN stand-in. Under
 * Robolectric the WebView loads nothing, so Browser below plays its part: it loads the URL the
 * activity asked for from the stand-in with the CookieManager's cookies, follows redirects, keeps
 * the cookies the stand-in sets and hands the navigation callbacks to the activity's WebViewClient.
 */
package com.solvizo.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.CampusHelper;
import app.ui.CoursePage;
import stubs.VpnServer;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SsoLoginActivityTest {

    @Before
    public void resetStatics() {
        StandIns.resetAppStatics();
    }

    /**
     * Job 1: from the course page (＋ → 教务系统导课 → identity → 就用这个身份) each identity signs in on
     * the SSO page, goes through the portal to its system and gets its session cookie back.
     */
    @Test
    public void signsInForEachStage() throws Exception {
        try (StandIns s = StandIns.start()) {
            String[][] cases = {{"研究生", "MX120240358", "Yjs#2024", "course_session"}, {"本科生", "221302117", "Yzu@2022", "ug_course_session"}};
            for (String[] c : cases) {
                MainActivity main = CoursePage.open();
                main.pageCourse.addBtn.performClick();
                CoursePage.click(main, "教务系统导课");
                CoursePage.click(main, c[0]);
                CoursePage.click(main, "就用这个身份");
                Intent started = CoursePage.startedSignIn(main);
                int stage = c[0].equals("本科生") ? 1 : 0;
                assertEquals(stage, started.getIntExtra("extra_stage", -1));
                SsoLoginActivity a = open(started);
                assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.webView.getSettings().getMixedContentMode());
                Browser browser = new Browser(a);
                assertEquals(CampusHelper.ssoEntryUrl(), browser.requested());
                browser.visit(browser.requested());
                assertFalse(a.isFinishing());
                // The user signs in on the form; the stand-in sets its cookie and sends the portal.
                browser.submit(CampusHelper.vpnOrigin() + "/login", "username=" + c[1] + "&password=" + Uri.encode(c[2]));
                // The portal makes the screen open the identity's system through the gateway.
                String system = browser.requested();
                assertTrue(system, system.startsWith(CampusHelper.vpnOrigin() + a.getWebVpnPrefix()));
                browser.visit(system);
                waitFor(a::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
                String cookie = shadowOf(a).getResultIntent().getStringExtra("cookie");
                assertTrue(cookie, cookie.startsWith(VpnServer.COOKIE + "="));
                assertEquals(cookie, stage == 1 ? CampusHelper.ugSession : CampusHelper.session);
                assertEquals(cookie, a.getSharedPreferences(c[3], 0).getString("cookie", null));
            }
        }
    }

    /**
     * A system page reached while the cookie store has nothing for the gateway: document.cookie
     * is asked; its answer is kept without attributes, and an empty answer shows the retry tip.
     */
    @Test
    public void captureFallsBackToDocumentCookie() throws Exception {
        try (StandIns s = StandIns.start()) {
            SsoLoginActivity ok = open(1);
            new Browser(ok).finished(CampusHelper.vpnOrigin() + ok.getWebVpnPrefix() + "index");
            waitFor(() -> shadowOf(ok.webView).getLastEvaluatedJavascriptCallback() != null);
            assertEquals("document.cookie", shadowOf(ok.webView).getLastEvaluatedJavascript());
            shadowOf(ok.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + VpnServer.COOKIE + "=abc; $Path=/; flag\"");
            assertTrue(ok.isFinishing());
            assertEquals(VpnServer.COOKIE + "=abc", shadowOf(ok).getResultIntent().getStringExtra("cookie"));
            assertEquals(VpnServer.COOKIE + "=abc", CampusHelper.ugSession);

            SsoLoginActivity a = open(1);
            Browser browser = new Browser(a);
            browser.finished(CampusHelper.vpnOrigin() + a.getWebVpnPrefix() + "index");
            waitFor(() -> shadowOf(a.webView).getLastEvaluatedJavascriptCallback() != null);
            shadowOf(a.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
            assertEquals(View.VISIBLE, a.tip.getVisibility());
            assertEquals("没取到 WebVPN 登录凭证，点右上角「重新登录」重试", a.tip.getText().toString());
            assertFalse(a.isFinishing());
            // 重新登录 starts over: the tip goes and the SSO page is asked for again.
            browser.clickText("重新登录");
            idle(700);
            assertEquals(View.GONE, a.tip.getVisibility());
            assertEquals(CampusHelper.ssoEntryUrl(), browser.requested());
        }
    }

    /** An account that has no place in the chosen system is sent back to sign-in; after a while the screen says so. */
    @Test
    public void wrongSystemShowsTipAfterWaiting() throws Exception {
        try (StandIns s = StandIns.start()) {
            SsoLoginActivity a = open(0);
            Browser browser = new Browser(a);
            browser.visit(browser.requested());
            browser.submit(CampusHelper.vpnOrigin() + "/login", "username=221302117&password=" + Uri.encode("Yzu@2022"));
            browser.visit(browser.requested());
            assertFalse(a.isFinishing());
            assertEquals(View.GONE, a.tip.getVisibility());
            idle(15_000);
            assertEquals(View.VISIBLE, a.tip.getVisibility());
            assertEquals("还没进到教务系统，点右上角「重新登录」再试一次", a.tip.getText().toString());
            assertFalse(a.isFinishing());
        }
    }

    /** The SSO page can't be loaded: the gateway's portal is tried once, a second failure shows the offline panel. */
    @Test
    public void loadErrorFallsBackThenShowsOfflinePanel() throws Exception {
        try (StandIns s = StandIns.start()) {
            SsoLoginActivity a = open(0);
            Browser browser = new Browser(a);
            String entry = browser.requested();
            browser.fail(entry);
            assertEquals(CampusHelper.vpnOrigin(), browser.requested());
            assertEquals(View.GONE, a.offlinePanel.getVisibility());
            browser.fail(CampusHelper.vpnOrigin());
            assertEquals(View.VISIBLE, a.offlinePanel.getVisibility());
            assertEquals(View.INVISIBLE, a.webView.getVisibility());
            // 重新检测 runs the flow again.
            browser.clickText("重新检测");
            idle(700);
            assertEquals(View.GONE, a.offlinePanel.getVisibility());
            assertEquals(View.VISIBLE, a.webView.getVisibility());
            assertEquals(CampusHelper.ssoEntryUrl(), browser.requested());
        }
    }

    /**
     * Backing out of the sign-in returns no cookie and the page says so without syncing; a start
     * without a stage in the intent signs in for the identity stored by the stage picker.
     */
    @Test
    public void backOutReturnsNothingAndMissingStageUsesStoredIdentity() throws Exception {
        try (StandIns s = StandIns.start()) {
            CoursePage.chooseStage(1);
            MainActivity main = CoursePage.open();
            main.pageCourse.addBtn.performClick();
            CoursePage.click(main, "教务系统导课");
            CoursePage.click(main, "就用这个身份");
            Intent started = CoursePage.startedSignIn(main);
            SsoLoginActivity a = open(started);
            a.onBackPressed();
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            shadowOf(main).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            idle(100);
            assertNotNull(CoursePage.find(main, "没有完成登录，课表没有更新"));
            assertFalse(main.pageCourse.syncing);
            SsoLoginActivity noStage = open(new Intent(main, SsoLoginActivity.class));
            assertEquals(1, noStage.stage);
            assertEquals("本科教务 · 统一认证", CoursePage.find(noStage, "本科教务 · 统一认证").getText().toString());
        }
    }

    // ---- helpers ----

    /** The sign-in screen as the course page starts it (the page's process has opened the settings). */
    static SsoLoginActivity open(int stage) {
        CampusHelper.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("yzu_server", 0);
        return open(new Intent(RuntimeEnvironment.getApplication(), SsoLoginActivity.class).putExtra("extra_stage", stage));
    }

    static SsoLoginActivity open(Intent intent) {
        // A device has been up for a while (the portal check takes a cookie look-up of the last 1.2 s as fresh).
        if (SystemClock.uptimeMillis() < 2000) idle(2000);
        SsoLoginActivity a = Robolectric.buildActivity(SsoLoginActivity.class, intent).setup().get();
        idle(700);
        return a;
    }

    static void idle(long ms) {
        CoursePage.idle(ms);
    }

    static void waitFor(BooleanSupplier condition) {
        CoursePage.waitFor(condition);
    }

    /** Plays the WebView for one SsoLoginActivity. */
    static final class Browser {
        final SsoLoginActivity activity;
        final WebViewClient client;

        Browser(SsoLoginActivity activity) {
            this.activity = activity;
            this.client = shadowOf(activity.webView).getWebViewClient();
        }

        /** The URL the activity last asked its WebView to load. */
        String requested() {
            return shadowOf(activity.webView).getLastLoadedUrl();
        }

        /** GET of a URL, following redirects as a WebView does, then the page callbacks. */
        void visit(String url) throws IOException {
            load(url, null);
        }

        /** POST of a form, then the page it leads to. */
        void submit(String url, String form) throws IOException {
            load(url, form);
        }

        private void load(String url, String form) throws IOException {
            String at = url;
            for (int hop = 0; hop < 10; hop++) {
                HttpURLConnection c = (HttpURLConnection) new URL(at).openConnection();
                c.setInstanceFollowRedirects(false);
                String cookie = CookieManager.getInstance().getCookie(at);
                if (cookie != null) c.setRequestProperty("Cookie", cookie);
                if (form != null) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                    form = null;
                }
                int code = c.getResponseCode();
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
                        for (String v : h.getValue()) CookieManager.getInstance().setCookie(at, v);
                    }
                }
                String location = c.getHeaderField("Location");
                c.disconnect();
                if (code / 100 != 3 || location == null) break;
                String next = new URL(new URL(at), location).toString();
                if (client.shouldOverrideUrlLoading(activity.webView, request(next))) return;
                at = next;
            }
            finished(at);
        }

        /** The page callbacks of a loaded page. */
        void finished(String url) {
            client.onPageStarted(activity.webView, url, null);
            client.onPageCommitVisible(activity.webView, url);
            client.onPageFinished(activity.webView, url);
            idle(300);
        }

        /** The main frame failed to load url. */
        void fail(String url) {
            client.onPageStarted(activity.webView, url, null);
            client.onReceivedError(activity.webView, request(url), new WebResourceError() {
                @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            });
            idle(300);
        }

        void clickText(String text) {
            View v = find(activity.getWindow().getDecorView(), text);
            assertNotNull(text, v);
            v.performClick();
        }

        static View find(View v, String text) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View hit = find(g.getChildAt(i), text);
                    if (hit != null) return hit;
                }
            }
            return null;
        }

        static WebResourceRequest request(String url) {
            return new WebResourceRequest() {
                @Override public Uri getUrl() { return Uri.parse(url); }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return false; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
            };
        }
    }
}
