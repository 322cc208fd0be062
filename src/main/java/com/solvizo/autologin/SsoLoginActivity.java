/*
 * Runs an in-app single sign-on login in a WebView and returns the resulting session cookies to
 * the caller. onCreate picks the stage (0 or 1), builds the view tree and calls startLogin, which
 * clears all cookies and opens the flow. Each visited URL goes through checkUrlStageOne or
 * checkUrlStageTwo. These classify it with isLoginPage, isWebVpnPortal and isLoggedIn, then either
 * post or cancel the two SsoLoginTask tasks on the shared main-thread handler or call startCapture.
 * startCapture reads candidate URLs on a background thread, where fetchCookies and filterCookies
 * reduce them to one cookie string. saveSession then returns that string as the "cookie" extra
 * with RESULT_OK, and the finished and captured flags keep capture and saving to a single run.
 */
package com.solvizo.autologin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.CookieFlushCallback;
import app.ui.CampusHelper;
import app.ui.SsoLoginTask;
import app.ui.SsoWebChromeClient;
import app.ui.SsoWebViewClient;

import tasks.ActionRunnable;

public final class SsoLoginActivity extends Activity {
    public WebView webView;
    /**
     * Stays null unless assigned elsewhere; onDestroy destroys it only when it is non-null.
     */
    public WebView secondWebView;
    public ProgressBar loadingBar;
    public TextView tip;
    public LinearLayout veil;
    public TextView veilText;
    public LinearLayout offlinePanel;

    public static final int DEFAULT_STAGE = 0;  // 默认研究生教务

    /**
     * Selects both the WebVPN path prefix and the header title; onCreate overwrites it with 0 or 1
     * only.
     */
    public int stage = DEFAULT_STAGE;
    /**
     * startCapture adds this as an extra cookie source; while it is empty, no extra URL is added.
     */
    public String currentUrl = "";

    /**
     * Set by saveSession; once true, checkUrlStageTwo, startCapture and saveSession return without
     * doing anything.
     */
    public boolean finished;
    /**
     * Set before the capture thread starts, so a second startCapture call is skipped even while
     * the first read is still running.
     */
    public boolean captured;
    public boolean sessionSaved;
    public boolean loginPending;
    public boolean captureEnabled;

    /**
     * Main-looper handler shared by the check tasks, the login fallback and onDestroy's cleanup,
     * so every runnable posted here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The URL checks post and cancel these exact instances; removeCallbacks matches by identity,
     * so cancelling only works because they are final fields and not fresh objects.
     */
    public final SsoLoginTask stageOneCheckTask = new SsoLoginTask(
        this,
        0
    );
    public final SsoLoginTask stageTwoCheckTask = new SsoLoginTask(
        this,
        1
    );

    /**
     * Returns the WebVPN path segment for the current stage: stage 1 gets its own prefix and every
     * other value gets the second. isLoginPage, isLoggedIn, isWebVpnPortal and startCapture all
     * key off this, so changing stage after onCreate changes how URLs are classified.
     */
    public final String getWebVpnPrefix() {
        if (stage == 1) {
            return "/http/77726476706e69737468656265737421e9f34b8b3f232649641dc7a99c406d3621/";
        }
        return "/http/77726476706e69737468656265737421e9fd529b2b287c1e67129ce29d51367b05dc/";
    }

    /**
     * Cache for isWebVpnPortal's cookie lookup; startLogin zeroes both so a result cached before
     * the cookies were cleared is not reused.
     */
    public long lastCookieCheckTime = 0L;
    public boolean lastCookieCheckResult = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Intent intent = getIntent();
        // The stage comes from the "extra_stage" extra. A missing or out-of-range value (the -1
        // default, or say 5) falls back to the saved "stage" preference, and any stored value
        // other than 1 becomes 0.
        int requestedStage = -1;
        if (intent != null) {
            requestedStage = intent.getIntExtra("extra_stage", -1);
        }
        if (requestedStage != 0 && requestedStage != 1) {
            requestedStage = getSharedPreferences("school_stage", MODE_PRIVATE)
                    .getInt("stage", DEFAULT_STAGE) == 1 ? 1 : 0;
            log("警告：Intent 没带 EXTRA_STAGE，退回本地存储 stage=" + requestedStage);
        }
        stage = requestedStage;

        // Both stages start from the same SSO entry, whose service parameter leads back to the
        // WebVPN login; only the path prefix and the title differ by stage.
        String entry = CampusHelper.ssoEntryUrl();

        log("stage=" + stage + " entry=" + entry);

        // The root holds a vertical page made of the header, a 3 dp progress bar and a web area
        // that takes the remaining height.
        ViewGroup root = new FrameLayout(this);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(Color.WHITE);
        int sidePadding = 16;

        // Leave room for the status bar above the header
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24 dp when the platform dimension is not found, which getIdentifier
        // signals by returning 0.
        int statusBarH = statusBarId > 0
                ? getResources().getDimensionPixelSize(statusBarId)
                : dpToPx(24);

        // sidePadding supplies the left and right padding; the top padding adds the status bar height
        // to 12 dp so the title clears the bar.
        header.setPadding(dpToPx(sidePadding), dpToPx(12) + statusBarH,
                dpToPx(sidePadding), dpToPx(10));

        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);

        String titleText = (stage == 1
            ? "本科教务 · 统一认证"
            : "研究生教务 · 统一认证");
        TextView title = new TextView(this);
        title.setText(titleText);
        title.setTextSize(16);
        title.setTextColor(0xFF1A1A1A);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setMaxLines(1);
        title.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the title take the row's free space and ellipsize, which
        // keeps the relogin button visible.
        LinearLayout.LayoutParams titleParams =
            new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        titleRow.addView(title, titleParams);

        TextView reloginBtn = new TextView(this);
        reloginBtn.setText("重新登录");
        reloginBtn.setTextSize(12);
        reloginBtn.setTextColor(0xFF3B82F6);
        reloginBtn.setPadding(dpToPx(10), dpToPx(5),
                dpToPx(10), dpToPx(5));
        // Restarts the whole flow, including clearing every cookie.
        reloginBtn.setOnClickListener(v -> startLogin());
        titleRow.addView(reloginBtn);

        header.addView(titleRow,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tip = new TextView(this);
        tip.setText("");
        tip.setTextSize(12);
        tip.setTextColor(0xFF8595AB);
        tip.setPadding(0, dpToPx(4), 0, 0);
        // Hidden until showTip is called; hideTip restores this state.
        tip.setVisibility(View.GONE);
        header.addView(tip);

        loadingBar = new ProgressBar(this, null,
            android.R.attr.progressBarStyleHorizontal);
        loadingBar.setMax(100);
        loadingBar.setVisibility(View.VISIBLE);

        webView = new WebView(this);
        // Autofill is off for the login page, and setSaveFormData(false) below keeps the WebView
        // from storing form input.
        webView.setImportantForAutofill(
                View.IMPORTANT_FOR_AUTOFILL_NO);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content is never allowed, so HTTP subresources don't load inside HTTPS pages.
        ws.setMixedContentMode(
            WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setLoadWithOverviewMode(false);
        ws.setUseWideViewPort(true);
        ws.setSaveFormData(false);
        // With multiple windows supported, pages that open new windows go through the chrome
        // client instead of loading in place.
        ws.setSupportMultipleWindows(true);
        ws.setNeedInitialFocus(false);

        // Third-party cookies are accepted so cookies set across hosts during the flow are stored
        // for this WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance()
            .setAcceptThirdPartyCookies(webView, true);

        webView.setWebChromeClient(new SsoWebChromeClient(this));
        webView.setWebViewClient(new SsoWebViewClient(this, 1));

        // Children stack in the order they are added: the WebView, then the veil, then the offline
        // panel on top.
        FrameLayout webHost = new FrameLayout(this);
        webHost.addView(webView, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        veil = new LinearLayout(this);
        veil.setOrientation(LinearLayout.VERTICAL);
        veil.setGravity(Gravity.CENTER);
        veil.setBackgroundColor(0xFFF6F7F9);
        veil.setVisibility(View.GONE);
        // Clickable so taps on the veil are consumed and never reach the WebView beneath it.
        veil.setClickable(true);

        ProgressBar spin = new ProgressBar(this);
        LinearLayout.LayoutParams spinParams =
                new LinearLayout.LayoutParams(
                        dpToPx(30), dpToPx(30));
        veil.addView(spin, spinParams);

        veilText = new TextView(this);
        veilText.setText("正在打开统一认证…");
        veilText.setTextSize(13);
        veilText.setTextColor(0xFF7A8394);
        veilText.setGravity(Gravity.CENTER);
        veilText.setPadding(0, dpToPx(14), 0, 0);
        veil.addView(veilText,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        webHost.addView(veil, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        offlinePanel = new LinearLayout(this);
        offlinePanel.setOrientation(LinearLayout.VERTICAL);
        offlinePanel.setGravity(Gravity.CENTER);
        offlinePanel.setBackgroundColor(Color.WHITE);
        offlinePanel.setPadding(dpToPx(32), dpToPx(24),
                dpToPx(32), dpToPx(24));
        // Starts hidden; startLogin, which the retry button also runs, hides it again and shows
        // the WebView.
        offlinePanel.setVisibility(View.GONE);

        TextView icon = new TextView(this);
        icon.setText("!");
        icon.setTextSize(26);
        icon.setTextColor(0xFF305EFA);
        icon.setGravity(Gravity.CENTER);
        icon.setTypeface(icon.getTypeface(), Typeface.BOLD);
        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setShape(GradientDrawable.OVAL);
        iconBg.setColor(0xFFEAF0FF);
        icon.setBackground(iconBg);
        offlinePanel.addView(icon,
            new LinearLayout.LayoutParams(
                dpToPx(56), dpToPx(56)));

        TextView offlineTitle = new TextView(this);
        offlineTitle.setText("检查网络后导入课表");
        offlineTitle.setTextSize(17);
        offlineTitle.setTextColor(0xFF1A1A1A);
        offlineTitle.setTypeface(offlineTitle.getTypeface(), Typeface.BOLD);
        offlineTitle.setGravity(Gravity.CENTER);
        offlineTitle.setPadding(0, dpToPx(14), 0, 0);
        offlinePanel.addView(offlineTitle,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View spacer = new View(this);
        offlinePanel.addView(spacer,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(20)));

        TextView retry = new TextView(this);
        retry.setText("重新检测");
        retry.setTextSize(15);
        retry.setTextColor(Color.WHITE);
        retry.setGravity(Gravity.CENTER);
        retry.setTypeface(retry.getTypeface(), Typeface.BOLD);
        GradientDrawable retryBg = new GradientDrawable();
        retryBg.setCornerRadius(dpToPx(24));
        retryBg.setColor(0xFF305EFA);
        retry.setBackground(retryBg);
        retry.setOnClickListener(v -> startLogin());
        offlinePanel.addView(retry,
            new LinearLayout.LayoutParams(
                dpToPx(180), dpToPx(48)));

        webHost.addView(offlinePanel, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        page.addView(header, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(loadingBar, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(3)));
        // Height 0 with weight 1 makes the web area fill whatever space the header and bar leave.
        page.addView(webHost, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0, 1));

        root.addView(page, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(root);

        startLogin();
    }

    /**
     * The cast truncates toward zero: 3 dp at density 2.75 is 8.25, which becomes 8 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Resets the screen to its loading state and clears every cookie, so each run begins from a
     * logged-out session.
     */
    public final void startLogin() {
        offlinePanel.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        hideTip();
        
        showVeil("正在打开统一认证…");

        lastCookieCheckTime = 0L;
        lastCookieCheckResult = false;

        CookieManager cm = CookieManager.getInstance();
        // A fresh flag is created false on every call and handed to both the flush callback and
        // the delayed fallback.
        AtomicBoolean started = new AtomicBoolean(false);

        ValueCallback<Boolean> cb =
            new CookieFlushCallback(cm, started, this);

        // removeAllCookies reports back through cb asynchronously.
        cm.removeAllCookies(cb);
        // Fallback in case the cookie-clearing callback does not arrive in time
        ActionRunnable fallback =
            new ActionRunnable(16, started, this);
        // 600 ms after the clear is requested, the fallback runs on the main thread whether or not
        // cb has fired.
        handler.postDelayed(fallback, 600);
    }

    public final void showTip(String text, boolean isError) {
        tip.setVisibility(View.VISIBLE);
        // Error tips are shown in orange-red; other tips use the same grey as the default text
        // colour.
        tip.setTextColor(isError ? 0xFFD9480F : 0xFF8595AB);
        tip.setText(text);
    }

    public final void hideTip() {
        tip.setText("");
        tip.setVisibility(View.GONE);
    }

    /**
     * Returns early if the veil has not been built yet. Otherwise it cancels any running veil
     * animation and forces full opacity, so an earlier fade cannot leave the veil half-visible or
     * hide it after this call.
     */
    public final void showVeil(String text) {
        if (veil == null) return;
        veilText.setText(text);
        veil.animate().cancel();
        veil.setAlpha(1f);
        veil.setVisibility(View.VISIBLE);
    }

    /**
     * Only URLs that carry the current stage's prefix can match, and the path words are compared
     * in lower case, so .../gotoLogin under the prefix gives true while the same path under
     * another prefix gives false.
     */
    public final boolean isLoginPage(String url) {
        if (url.contains(getWebVpnPrefix())) {
            String lower = url.toLowerCase(Locale.ROOT);
            return lower.contains("/login")
                || lower.contains("/gotologin")
                || lower.contains("/sigin")
                || lower.contains("/oauthlogin")
                || lower.contains("stulogin");
        }
        return false;
    }

    /**
     * Inside the prefix this is exactly the negation of isLoginPage; outside it, both methods
     * return false, so such a URL counts as neither a login page nor logged in.
     */
    public final boolean isLoggedIn(String url) {
        boolean result = false;

        if (url.contains(getWebVpnPrefix())) {
            String lower = url.toLowerCase(Locale.ROOT);

            result = !lower.contains("/gotologin") &&
                !lower.contains("/login") &&
                !lower.contains("/sigin") &&
                !lower.contains("/oauthlogin") &&
                !lower.contains("stulogin");
        }

        log("isLoggedIn check: url=" + url + " result=" + result);
        return result;
    }

    /**
     * A URL counts as the portal when it is on the WebVPN host, lies outside both this stage's
     * prefix and the SSO proxy path, has no /login, ticket= or code= in it, and the host already
     * holds a cookie containing '='.
     */
    public final boolean isWebVpnPortal(String url) {
        if (!url.contains(CampusHelper.vpnHost())) return false;

        if (url.contains(getWebVpnPrefix())) return false;
        
        if (url.contains("/https/77726476706e69737468656265737421e3e44ed23e2a7d1e7b0c9ce29b5b/")) {
            return false;
        }

        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.contains("/login")) return false;
        if (lower.contains("ticket=")) return false;
        if (lower.contains("code=")) return false;

        // Reuse the previous cookie check if it is less than ~1.2 s old
        long now = SystemClock.uptimeMillis();
        long delta = now - lastCookieCheckTime;
        // The delta >= 0 check rejects a stored time that lies ahead of now. With
        // lastCookieCheckTime at 5000, a call at 6100 reuses the cached result and a call at 6201
        // reads the store again.
        if (delta >= 0 && delta < 1201) {
            return lastCookieCheckResult;
        }

        String cookie = null;
        try {
            cookie = CookieManager.getInstance()
                    .getCookie(CampusHelper.vpnOrigin());
        } catch (Exception e) {
            // Any failure reading the store is treated as no cookie, which makes this return
            // false.
            cookie = null;
        }

        boolean hasCookie = cookie != null && cookie.contains("=");
        lastCookieCheckResult = hasCookie;
        lastCookieCheckTime = now;

        return hasCookie;
    }

    /**
     * Chooses the next step for a URL. The SSO form, the SSO proxy path and a login page under the
     * prefix each cancel the pending stage-two task. The portal cancels both tasks and posts stage
     * two at once, and a logged-in URL cancels both tasks and starts capture. Any other URL only
     * hides the tip.
     */
    public static final void checkUrlStageOne(SsoLoginActivity activity, String url) {
        SsoLoginTask stageOneCheckTask = activity.stageOneCheckTask;
        SsoLoginTask stageTwoCheckTask = activity.stageTwoCheckTask;
        Handler handler = activity.handler;

        if (CampusHelper.isSsoPage(url)) {
            log("ug on sso login form, wait for user");
            handler.removeCallbacks(stageTwoCheckTask);
            return;
        }

        if (url.contains("/https/77726476706e69737468656265737421e3e44ed23e2a7d1e7b0c9ce29b5b/")) {
            log("ug on cas sso prefix, wait for ticket");
            handler.removeCallbacks(stageTwoCheckTask);
            return;
        }

        if (activity.isLoginPage(url)) {
            handler.removeCallbacks(stageTwoCheckTask);
        }  else if (activity.isWebVpnPortal(url)) {
                // Removing before posting keeps at most one pending stage-two run, instead of
                // stacking one per page event.
                handler.removeCallbacks(stageOneCheckTask); 
                handler.removeCallbacks(stageTwoCheckTask);
                handler.post(stageTwoCheckTask);
        } else if (activity.isLoggedIn(url)) {
            handler.removeCallbacks(stageOneCheckTask);
            handler.removeCallbacks(stageTwoCheckTask);
            log("ug logged-in detected, capture");
            activity.startCapture();
        } else {
            activity.hideTip();
        }
    }

    /**
     * Follows the same decision order as checkUrlStageOne, but does nothing once finished, and for
     * unmatched URLs it only logs instead of hiding the tip.
     */
    public static final void checkUrlStageTwo(SsoLoginActivity activity, String url) {
        SsoLoginTask stageOneCheckTask = activity.stageOneCheckTask;
        SsoLoginTask stageTwoCheckTask = activity.stageTwoCheckTask;
        Handler handler = activity.handler;

        if (activity.finished) return;

        
        if (CampusHelper.isSsoPage(url)) {
            log("yjs on sso login form, wait for user");
            handler.removeCallbacks(stageTwoCheckTask);
            return;
        }

        if (url.contains("/https/77726476706e69737468656265737421e3e44ed23e2a7d1e7b0c9ce29b5b/")) {
            log("yjs on cas sso prefix, wait for ticket");
            handler.removeCallbacks(stageTwoCheckTask);
            return;
        }

        if (activity.isLoginPage(url)) {
            log("yjs on sso/oauth mid-state, wait for redirect");
            handler.removeCallbacks(stageTwoCheckTask);
        } else if (activity.isWebVpnPortal(url)) {
                log("yjs on webvpn portal, enter jw via sso");
                handler.removeCallbacks(stageOneCheckTask);
                handler.removeCallbacks(stageTwoCheckTask);
                handler.post(stageTwoCheckTask);
        } else if (activity.isLoggedIn(url)) {
            handler.removeCallbacks(stageOneCheckTask);
            handler.removeCallbacks(stageTwoCheckTask);
            log("yjs logged-in detected, capture");
            activity.startCapture();
        } else {
            log("yjs half-way url=" + url);
        }
    }
    
    /**
     * Builds the candidate cookie URLs and reads them on a background thread. Returns early once
     * finished, or when a capture has already started.
     */
    public final void startCapture() {
        if (finished) return;
        if (captured) {
            log("capture skipped: already captured");
            return;
        }

        String lastUrl = currentUrl;

        ArrayList<String> queue = new ArrayList<>(Arrays.asList(
                CampusHelper.vpnOrigin(),
                CampusHelper.vpnOrigin() + "/",
                CampusHelper.vpnOrigin() + getWebVpnPrefix(),
                CampusHelper.vpnOrigin() + "/index"
        ));

        // currentUrl is appended last, and only when it is non-blank, on the WebVPN host and not
        // already listed, so the fixed root URLs are tried first.
        if (!lastUrl.trim().isEmpty() && lastUrl.contains(CampusHelper.vpnHost()) && !queue.contains(lastUrl)) {
            queue.add(lastUrl);
        }

        captured = true;
        // Cookies are read off the main thread
        new Thread(new ActionRunnable(17, this, queue)).start();
    }

    /**
     * Records the session once: both flags turn true before then.invoke receives the cookie, then the
     * cookie is returned as the "cookie" extra and the activity finishes. Any later call stops at
     * the finished check.
     */
    public final void saveSession(String rawCookie, Function1 then) {
        if (finished) return;
        
        captured = true;
        finished = true;

        then.invoke(rawCookie);

        log("session saved (" + rawCookie.length()
            + " chars), closing login page");

        setResult(RESULT_OK,
            new Intent().putExtra("cookie", rawCookie));
        finish();
    }

    public static void log(String msg) {
        Log.d("SSO_LOGIN", msg);
    }

    // Returns the first non-blank filtered cookie string found among the URLs
    public static String fetchCookies(CookieManager cm, ArrayList urls) {
        // The unchecked cast expects only strings in urls; any other element type would throw
        // ClassCastException inside the loop.
        for (String url : (Iterable<String>) urls) {
            if (url.trim().isEmpty()) continue;
            String cookie = null;
            try {
                cookie = cm.getCookie(url);
            } catch (Exception e) {
                // A throwing getCookie is logged and treated as no cookie, and the loop moves on
                // to the next URL.
                Log.w("SSO_LOGIN", "getCookie(" + url + ") failed: " + e.getMessage());
            }
            if (cookie == null) cookie = "";
            cookie = filterCookies(cookie);
            log("getCookie(" + url + ") length=" + cookie.length());
            // The order of urls decides which cookie wins; an empty list, or all-blank results,
            // give an empty string.
            if (!cookie.trim().isEmpty()) return cookie;
        }
        return "";
    }

    // Keeps only name=value pairs and drops attributes starting with '$'
    public static String filterCookies(String rawCookie) {
        // Example: "a=1; $Path=/; flag; b=2" gives "a=1; b=2". An empty input splits into one
        // blank part that has no '=', so the result is "".
        ArrayList<String> parts = new ArrayList<>();
        for (String p : rawCookie.split(";")) {
            parts.add(p.trim());
        }

        ArrayList<String> valid = new ArrayList<>();
        for (String item : parts) {
            if (item.contains("=") && !item.startsWith("$")) {
                valid.add(item);
            }
        }

        return TextUtils.join("; ", valid);
    }

    @Override
    public final void onBackPressed() {
        // Back walks through the WebView history first, and only when none is left does the
        // activity close as cancelled.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // Drops every pending check task and the login fallback, so none of them runs against
        // destroyed WebViews.
        handler.removeCallbacksAndMessages(null);
        // Failures during teardown are swallowed so that super.onDestroy still runs.
        try {
            webView.stopLoading();
            webView.destroy();
        } catch (Exception ignored) {}
        try {
            if (secondWebView != null) {
                secondWebView.stopLoading();
                secondWebView.destroy();
            }
        } catch (Exception ignored) {}
        secondWebView = null;
        super.onDestroy();
    }

}
