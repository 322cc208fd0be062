/*
 * Runs one of many small jobs against a MainActivity, picked by the integer code given at
 * construction, so that one Runnable class can be posted for many purposes. Most codes just call a
 * single activity method: checkSettings, refreshUpdateState, startBackgroundCheck or refreshUi.
 * Other codes move focus on the connect page, request the notification permission, build and show
 * the consent dialog, or fetch an announcement or release info. The fetching codes (6, 14 and 17)
 * do their lookup inside run() and then hand the result back through runOnUiThread; code 14 does
 * this partly by posting another DelayedLogin with code 1. The activity's preferences are the
 * shared state: the update codes store the available update code and name there, and code 8
 * records that the permission prompt was shown.
 */
package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import tasks.ActionRunnable;
import util.Strings;
import kotlin.Result;
import kotlin.ResultKt;

public final class DelayedLogin implements Runnable {
    /**
     * Selects the branch in run(). Any code without its own case, such as 21 or -1, falls to the
     * default branch, which shows the Wi-Fi status message.
     */
    public final int action;
    /**
     * The activity that every branch reads from or calls into. run() copies it and action into
     * locals once, before the switch.
     */
    public final MainActivity activity;

    public DelayedLogin(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String updateName;
        int action = this.action;
        int newerFound = 0;
        long updateCode = -1;
        Object result = null;
        MainActivity mainActivity = this.activity;
        // Several codes share one behaviour. Codes 0, 3, 5 and 16 call checkSettings(false). Codes
        // 7, 11, 12 and 13 call startBackgroundCheck. Codes 18 and 20 call refreshUi. Code 19
        // matches the default branch.
        switch (action) {
            case 0: {
                mainActivity.checkSettings(false);
                return;
            }
            case 1: {
                mainActivity.refreshUpdateState();
                return;
            }
            // Scrolls the connect page to the top and focuses the password field. pageConnect and
            // passwordInput are checked in that order, and a null one throws Kotlin's
            // uninitialized-property exception naming that field, so the following throw null
            // lines are never reached.
            case 2: {
                ScrollView scrollView = mainActivity.pageConnect;
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                    EditText passwordInput = mainActivity.passwordInput;
                    if (passwordInput != null) {
                        passwordInput.requestFocus();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("password");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("pageConnect");
                throw null;
            }
            case 3: {
                mainActivity.checkSettings(false);
                return;
            }
            case 4: {
                // Scrolls to the top and focuses the account field. accountInput is read a second
                // time after requestFocus, and that second read is the one checked before the
                // cursor is moved.
                ScrollView scrollView = mainActivity.pageConnect;
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                    EditText accountInput = mainActivity.accountInput;
                    if (accountInput != null) {
                        accountInput.requestFocus();
                        EditText account = mainActivity.accountInput;
                        if (account != null) {
                            // Put the cursor at the end of the account text
                            account.setSelection(account.getText().length());
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("account");
                            throw null;
                        }
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("pageConnect");
                throw null;
            }
            case 5: {
                mainActivity.checkSettings(false);
                return;
            }
            case 6: {
                // fetchAnnouncement runs on whatever thread runs this job. Only a non-null
                // announcement is wrapped in ActionRunnable 13 and posted to the UI thread, so a
                // null result ends the job without any visible effect.
                Announcement announcement = CampusHelper.fetchAnnouncement();
                if (announcement != null) {
                    mainActivity.runOnUiThread(new ActionRunnable(13, mainActivity, announcement));
                    return;
                }
                return;
            }
            case 7: {
                mainActivity.startBackgroundCheck();
                return;
            }
            case 8: {
                // Ask for the notification permission only once, on Android 13 and later
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed() && !mainActivity.hasNotificationPermission() && Build.VERSION.SDK_INT >= 33) {
                    SharedPreferences prefs = mainActivity.getPrefs();
                    if (!prefs.getBoolean("first_run_permissions_asked_v1", false)) {
                        // The flag is written before requestPermissions and does not depend on the
                        // user's answer, so this branch never shows the prompt again after a
                        // denied or dismissed request.
                        prefs.edit().putBoolean("first_run_permissions_asked_v1", true).apply();
                        mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
                        return;
                    }
                    return;
                }
                return;
            }
            case 9: {
                // Privacy consent dialog
                // AccountClearAction codes 22 and 23 are created here and handed to the agree and exit
                // button listeners below. The dialog only wires them up and never runs them
                // itself.
                AccountClearAction actionAgree = new AccountClearAction(mainActivity, 22);
                AccountClearAction actionExit = new AccountClearAction(mainActivity, 23);
                Dialog dialog = new Dialog(mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Every radius, padding, margin and button height below is given in dp and
                // converted to pixels by CampusHelper.toPixels using this density.
                float density = mainActivity.getResources().getDisplayMetrics().density;
                ViewCallback viewCallback = new ViewCallback(0, mainActivity);
                FrameLayout overlay = new FrameLayout(mainActivity);
                overlay.setBackgroundColor(-871689696);
                LinearLayout card = Strings.newLinearLayout(mainActivity, 1);
                GradientDrawable cardBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-1, -262657});
                cardBackground.setCornerRadius((float) CampusHelper.toPixels(density, 26.0f));
                cardBackground.setStroke(CampusHelper.toPixels(density, 1.0f), -1);
                card.setBackground(cardBackground);
                card.setElevation((float) CampusHelper.toPixels(density, 24.0f));
                card.setPadding(CampusHelper.toPixels(density, 22.0f), CampusHelper.toPixels(density, 24.0f), CampusHelper.toPixels(density, 22.0f), CampusHelper.toPixels(density, 18.0f));
                TextView titleView = new TextView(mainActivity);
                titleView.setText("个人信息保护指引");
                titleView.setTextSize(17.0f);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setGravity(17);
                titleView.setTextColor(-15326406);
                titleView.setIncludeFontPadding(false);
                card.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
                TextView bodyView = new TextView(mainActivity);
                SpannableStringBuilder bodyText = new SpannableStringBuilder("在使用校园助手前，请充分阅读并理解《用户协议》与《隐私政策》的全部条款。\n\n校园助手为高校师生提供校园网自动认证、课表导入与待办提醒服务。为向您提供上述基础功能，我们需要处理您的校园网账号信息、课表信息，以及为保障服务稳定运行所必需的信息。\n\n您的校园网密码仅加密保存在本机，不会上传至服务器。您可以随时在「设置」中清除本机数据。");
                // Each call receives the exact bracketed title that appears in the body text,
                // together with its address and viewCallback.
                CampusHelper.applyLinkSpan(bodyText, "《用户协议》", "https://campus-app.example/terms", viewCallback);
                CampusHelper.applyLinkSpan(bodyText, "《隐私政策》", "https://campus-app.example/privacy", viewCallback);
                bodyView.setText(bodyText);
                bodyView.setTextSize(13.0f);
                bodyView.setTextColor(-12759450);
                bodyView.setLineSpacing(CampusHelper.toPixels(density, 5.0f), 1.0f);
                bodyView.setOnTouchListener(new TouchFeedbackListener(1));
                LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-1, -2);
                bodyParams.topMargin = CampusHelper.toPixels(density, 16.0f);
                card.addView(bodyView, bodyParams);
                TextView hintView = new TextView(mainActivity);
                hintView.setText("点击「同意并继续」，即表示您已阅读并同意上述全部条款。");
                hintView.setTextSize(11.0f);
                hintView.setTextColor(-7693906);
                hintView.setLineSpacing(CampusHelper.toPixels(density, 3.0f), 1.0f);
                LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
                hintParams.topMargin = CampusHelper.toPixels(density, 12.0f);
                card.addView(hintView, hintParams);
                TextView agreeButton = new TextView(mainActivity);
                agreeButton.setText("同意并继续");
                agreeButton.setTextSize(15.0f);
                agreeButton.setTypeface(Typeface.DEFAULT_BOLD);
                agreeButton.setGravity(17);
                agreeButton.setTextColor(-1);
                GradientDrawable agreeBackground = new GradientDrawable();
                agreeBackground.setCornerRadius((float) CampusHelper.toPixels(density, 16.0f));
                agreeBackground.setColor(-13730826);
                agreeButton.setBackground(agreeBackground);
                agreeButton.setClickable(true);
                // The agree button passes the dialog, the activity and actionAgree to
                // DialogChoiceListener. The exit button passes the dialog and actionExit to
                // ActionClickListener5.
                agreeButton.setOnClickListener(new DialogChoiceListener(dialog, mainActivity, actionAgree, 6));
                LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(-1, CampusHelper.toPixels(density, 48.0f));
                agreeParams.topMargin = CampusHelper.toPixels(density, 16.0f);
                card.addView(agreeButton, agreeParams);
                TextView exitButton = new TextView(mainActivity);
                exitButton.setText("不同意并退出");
                exitButton.setTextSize(14.0f);
                exitButton.setGravity(17);
                exitButton.setTextColor(-8286043);
                exitButton.setClickable(true);
                exitButton.setOnClickListener(new ActionClickListener5(4, dialog, actionExit));
                LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(-1, CampusHelper.toPixels(density, 44.0f));
                exitParams.topMargin = CampusHelper.toPixels(density, 2.0f);
                card.addView(exitButton, exitParams);
                int screenWidth = mainActivity.getResources().getDisplayMetrics().widthPixels;
                // The card width is the smaller of 352 dp and the screen width minus 48 dp. For
                // example, with density 2.0 on a 720 px wide screen, min(704, 720 - 96) gives a
                // 624 px card.
                int cardWidth = Math.min(CampusHelper.toPixels(density, 352.0f), screenWidth - CampusHelper.toPixels(density, 48.0f));
                FrameLayout container = new FrameLayout(mainActivity);
                container.addView(card, new FrameLayout.LayoutParams(cardWidth, -2, 17));
                overlay.addView(container, new FrameLayout.LayoutParams(-1, -1, 17));
                dialog.setContentView(overlay);
                // Cancelling by the back key or by touching outside is turned off, so the two
                // buttons are the only way to close the dialog. Key events also go to
                // BackKeyListener.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new BackKeyListener());
                dialog.show();
                // The window is adjusted after show(): a transparent background, a layout that
                // fills the screen, and status and navigation bar colors set to 0. This lets the
                // overlay's background color cover the whole screen.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setLayout(-1, -1);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(0);
                    window.setNavigationBarColor(0);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                // The card starts at 94% scale and fully transparent, then animates to full size
                // and full opacity over 180 ms while the dialog is already showing.
                card.setScaleX(0.94f);
                card.setScaleY(0.94f);
                card.setAlpha(0.0f);
                card.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(180L).start();
                return;
            }
            case 10:
                // Shows the checking message through the static startCampusLogin with false and 28 as
                // its last arguments. Code 19 and the default branch pass 30 instead.
                MainActivity.startCampusLogin(mainActivity, "正在检查校园网连接…", null, false, 28);
                return;
            case 11: {
                mainActivity.startBackgroundCheck();
                return;
            }
            case 12: {
                mainActivity.startBackgroundCheck();
                return;
            }
            case 13: {
                mainActivity.startBackgroundCheck();
                return;
            }
            case 14: {
                try {
                    // Any Throwable from the fetch is turned into a value by ResultKt.createFailure, so after
                    // this step result holds a ReleaseInfo, null, or that wrapped value.
                    result = CampusHelper.fetchLatestUpdate(true);
                } catch (Throwable error) {
                    result = ResultKt.createFailure(error);
                }
                // Any result that is not a Result.Failure is cast to ReleaseInfo, so both a null fetch and
                // a failed fetch leave releaseInfo null.
                ReleaseInfo releaseInfo = !(result instanceof Result.Failure) ? (ReleaseInfo) result : null;
                // updateCheckRunning is cleared before any preference write or UI post, whatever the
                // outcome of the fetch.
                mainActivity.updateCheckRunning = false;
                // Only version codes above 12 count as an update
                if (releaseInfo != null && releaseInfo.versionCode > 12) {
                    newerFound = 1;
                }
                // Preferences are written whenever result is not a Result.Failure, even when releaseInfo
                // is null. For example, a versionCode of 15 stores 15 and its versionName. A
                // versionCode of 12, or no info at all, stores -1 and an empty name, which clears
                // any earlier stored update.
                if (!(result instanceof Result.Failure)) {
                    SharedPreferences.Editor editor = mainActivity.getPrefs().edit();
                    if (newerFound != 0) {
                        Intrinsics.checkNotNull(releaseInfo);
                        updateCode = releaseInfo.versionCode;
                    }
                    SharedPreferences.Editor codeEditor = editor.putLong("available_update_code_v1", updateCode);
                    if (newerFound != 0) {
                        Intrinsics.checkNotNull(releaseInfo);
                        updateName = releaseInfo.versionName;
                    } else {
                        updateName = "";
                    }
                    codeEditor.putString("available_update_name_v1", updateName).apply();
                }
                // Code 1 makes the UI thread call refreshUpdateState. The values written above are
                // already visible to it, because apply() updates the in-memory preferences at
                // once.
                mainActivity.runOnUiThread(new DelayedLogin(mainActivity, 1));
                // The update prompt (ActionRunnable 6) is posted only for a newer version whose
                // code differs from skipped_update_version_v1. For example, skipping 15 hides 15,
                // but a later 16 is shown again. Because newerFound is 1 here, releaseInfo is
                // non-null.
                if (newerFound != 0 && mainActivity.getPrefs().getLong("skipped_update_version_v1", -1) != releaseInfo.versionCode) {
                    mainActivity.runOnUiThread(new ActionRunnable(6, mainActivity, releaseInfo));
                    return;
                }
                return;
            }
            case 15: {
                int page = mainActivity.currentPage;
                // The nav rail is refreshed only on pages 1 and 3. Any other page leaves it
                // unchanged.
                if (page == 1 || page == 3) {
                    mainActivity.updateNavRail(true);
                    return;
                }
                return;
            }
            case 16: {
                mainActivity.checkSettings(false);
                return;
            }
            case 17: {
                try {
                    ReleaseInfo latest = CampusHelper.fetchLatestUpdate(true);
                    result = latest;
                    // No newer version found: reset the cache time and look up again
                    if (latest == null || latest.versionCode <= 12) {
                        CampusHelper.cachedUpdateAt = 0;
                        // The second result replaces the first, so the rest of the branch uses the
                        // fallback's answer, even when it is null.
                        result = CampusHelper.fetchLatestUpdate(false);
                    }
                } catch (Throwable error) {
                    result = ResultKt.createFailure(error);
                }
                ReleaseInfo info = !(result instanceof Result.Failure) ? (ReleaseInfo) result : null;
                // failed is true whenever result is a Result.Failure. hasUpdate needs a
                // non-null info with a versionCode above 12.
                boolean failed = result instanceof Result.Failure;
                boolean hasUpdate = info != null && info.versionCode > 12;
                mainActivity.updateCheckRunning = false;
                // Unlike code 14, nothing is written when info is null, so a lookup that succeeds
                // but finds nothing keeps the previously stored update code and name.
                if (!failed && info != null) {
                    mainActivity.getPrefs().edit().putLong("available_update_code_v1", hasUpdate ? info.versionCode : -1L)
                            .putString("available_update_name_v1", hasUpdate ? info.versionName : "").apply();
                }
                // Every outcome, including a failure, goes to UpdateResultTask on the UI thread
                // with the failed flag, the info and hasUpdate.
                mainActivity.runOnUiThread(new UpdateResultTask(mainActivity, failed, info, hasUpdate));
                return;
            }
            case 18: {
                mainActivity.refreshUi();
                return;
            }
            case 19:
                // The status message is shown only while no auto-login is in progress. Otherwise
                // the branch does nothing.
                if (!mainActivity.autoLoginRunning.get()) {
                    MainActivity.startCampusLogin(mainActivity, "Wi-Fi 已连接，正在检查认证…", null, false, 30);
                    return;
                }
                return;
            case 20: {
                mainActivity.refreshUi();
                return;
            }
            default:
                // Behaves exactly like code 19 for any action value not listed above.
                if (!mainActivity.autoLoginRunning.get()) {
                    MainActivity.startCampusLogin(mainActivity, "Wi-Fi 已连接，正在检查认证…", null, false, 30);
                    return;
                }
                return;
        }
    }
}
