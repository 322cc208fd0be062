/*
 * Runs on the UI thread after a login attempt to apply its outcome to MainActivity. It first
 * clears busy flags, reschedules any pending check and re-enables the buttons. It then checks the
 * outcome in a fixed order of priority: retry later, verified while already online, verified,
 * wrong password, auth rejected, device limit, and anything else. Each branch sets hints, toasts
 * and prefs and may post a delayed follow-up on the login button. Because the branches return
 * early, only the first matching flag takes effect.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import util.Strings;
import tasks.ActionRunnable;

public final class LoginResultTask implements Runnable {
    public final MainActivity activity;
    public final LoginOutcome result;
    /**
     * Credentials for one automatic retry; null means no retry is scheduled.
     */
    public final Credentials retryPrompt;
    public final int attempt;
    /**
     * Non-null element means credentials were saved for this attempt, which drives the reload and
     * the "saved" messages.
     */
    public final Ref.ObjectRef state;
    public final boolean autoLogin;
    public final LoginAttempt errorInfo;
    /**
     * When true, failures reopen the login form with a hint; when false, most failures show at
     * most a toast.
     */
    public final boolean retryAllowed;
    public final Credentials fallbackSession;
    public final String account;

    public LoginResultTask(MainActivity activity, LoginOutcome result, Credentials retryPrompt, int attempt, Ref.ObjectRef state,
                           boolean autoLogin, LoginAttempt errorInfo, boolean retryAllowed,
                           Credentials fallbackSession, String account) {
        this.activity = activity;
        this.result = result;
        this.retryPrompt = retryPrompt;
        this.attempt = attempt;
        this.state = state;
        this.autoLogin = autoLogin;
        this.errorInfo = errorInfo;
        this.retryAllowed = retryAllowed;
        this.fallbackSession = fallbackSession;
        this.account = account;
    }

    @Override
    public void run() {
        String studentId = this.fallbackSession.userId;
        MainActivity mainActivity = this.activity;
        // The busy flags are cleared before the finishing check, so a closing activity is not left
        // marked busy; a queued check is re-posted 450 ms later.
        mainActivity.autoLoginRunning.set(false);
        mainActivity.checking = false;
        MainActivityAction pendingCheck = mainActivity.pendingCheck;
        if (pendingCheck != null) {
            mainActivity.pendingCheck = null;
            View view = mainActivity.loginButton;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                throw null;
            }
            view.postDelayed(new ActionRunnable(12, mainActivity, pendingCheck), 450L);
        }
        // If the activity is finishing or destroyed, the UI is left alone from here on.
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            return;
        }
        TextView textView = mainActivity.loginButton;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loginButton");
            throw null;
        }
        textView.setEnabled(true);
        View view2 = mainActivity.loginButton;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loginButton");
            throw null;
        }
        view2.setAlpha(1.0f);
        TextView textView2 = mainActivity.setupButton;
        // setupButton may be absent and is only re-enabled if present, while loginButton must be
        // initialized or the call throws.
        if (textView2 != null) {
            textView2.setEnabled(true);
            View view3 = mainActivity.setupButton;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("setupButton");
                throw null;
            }
            view3.setAlpha(1.0f);
        }
        LoginOutcome outcome = this.result;
        boolean retryLater = outcome.retryable;
        boolean verified = outcome.authed;
        String message = outcome.message;
        boolean autoLogin = this.autoLogin;
        // Retry later: exactly one automatic retry is posted after 700 ms, and only on attempt 0
        // with retry credentials; later attempts just refresh the UI.
        if (retryLater) {
            Credentials credentials = this.retryPrompt;
            if (credentials != null && this.attempt == 0) {
                View retryButton = mainActivity.loginButton;
                if (retryButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                    throw null;
                }
                retryButton.postDelayed(new RetryAction(mainActivity, this.account, credentials, autoLogin), 700L);
            }
            mainActivity.refreshUi();
            return;
        }
        // hasVerified is only ever set here, never cleared.
        if (verified) {
            mainActivity.hasVerified = true;
        }
        Ref.ObjectRef savedCredentials = this.state;
        if (savedCredentials.element != null) {
            mainActivity.loadSavedCredentials();
        }
        mainActivity.refreshUi();
        // Verified but already online: the toast warns that the saved password has not actually
        // been checked.
        if (verified && outcome.alreadyOnline) {
            mainActivity.editingAccount = false;
            mainActivity.hideSetupHint();
            int page = mainActivity.currentPage;
            if (page == 0) {
                mainActivity.showPage(0, true);
            }
            if (savedCredentials.element != null) {
                if (mainActivity.isAutoEnabled()) {
                    CampusHelper.scheduleOnceLogin(mainActivity);
                }
                mainActivity.showToast("网络已可用。账号已保存，但这次没走登录 —— 密码还没被验证过");
            }
            // Auto-login is switched on only when requested and still off, and notification
            // permission is asked for at the same time.
            if (autoLogin && !mainActivity.getPrefs().getBoolean("auto_enabled", false)) {
                CampusHelper.setAutoLoginEnabled(mainActivity, true);
                mainActivity.requestNotificationPermission();
                mainActivity.refreshUi();
            }
            View nextButton = mainActivity.loginButton;
            if (nextButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                throw null;
            }
            // This branch posts DelayedLogin kind 11 after 1200 ms, while the plain verified
            // branch posts kind 12.
            nextButton.postDelayed(new DelayedLogin(mainActivity, 11), 1200L);
            return;
        }
        if (verified) {
            mainActivity.editingAccount = false;
            mainActivity.hideSetupHint();
            int page2 = mainActivity.currentPage;
            if (page2 == 0) {
                mainActivity.showPage(0, true);
            }
            if (savedCredentials.element != null) {
                if (mainActivity.isAutoEnabled()) {
                    CampusHelper.scheduleOnceLogin(mainActivity);
                }
                // The toast names the carrier only if the attempt switched to another one.
                String carrier = this.errorInfo.resolvedService;
                String toast;
                if (carrier != null) {
                    toast = Strings.concat("验证通过，已改用「", carrier, "」并保存");
                } else {
                    toast = "验证通过，已加密保存在本机";
                }
                mainActivity.showToast(toast);
            } else {
                mainActivity.showToast("验证通过");
            }
            if (autoLogin && !mainActivity.getPrefs().getBoolean("auto_enabled", false)) {
                CampusHelper.setAutoLoginEnabled(mainActivity, true);
                mainActivity.requestNotificationPermission();
                mainActivity.refreshUi();
            }
            View nextButton2 = mainActivity.loginButton;
            if (nextButton2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                throw null;
            }
            nextButton2.postDelayed(new DelayedLogin(mainActivity, 12), 1200L);
            return;
        }
        boolean wrongPassword = outcome.credentialRejected;
        boolean retryAllowed = this.retryAllowed;
        if (wrongPassword) {
            // The reason is the message with its "登录失败：" prefix removed and trimmed; a blank
            // result falls back to a default reason.
            String reason = StringsKt.trim(StringsKt.removePrefix(message, "登录失败：")).toString();
            if (StringsKt.isBlank(reason)) {
                reason = "学校网关拒绝了这个学号或密码";
            }
            if (retryAllowed) {
                mainActivity.showLoginForm(studentId);
                // The extra note about the original account being unchanged is appended only when
                // autoLogin is false.
                String hint = ("学号或密码不正确：" + reason + "。") + (autoLogin ? "" : " 手机里原来的账号没有被改动。");
                mainActivity.setSetupHint(hint, true);
                mainActivity.showToast("学号或密码不正确，请重新输入");
                return;
            }
            // Without a retry, the toast is shown once per activity, since wrongPasswordToastShown stays
            // true after the first time.
            if (mainActivity.wrongPasswordToastShown) {
                return;
            }
            mainActivity.wrongPasswordToastShown = true;
            mainActivity.showToast("学校网关说这组密码不对，要改就点状态卡上的「修改账号密码」");
            return;
        }
        // Same handling as a wrong password, except the toast is shown every time, even when no
        // retry is allowed.
        if (outcome.loginRejected) {
            String reason2 = StringsKt.trim(StringsKt.removePrefix(message, "登录失败：")).toString();
            if (StringsKt.isBlank(reason2)) {
                reason2 = "学校网关拒绝了这次认证";
            }
            if (retryAllowed) {
                mainActivity.showLoginForm(studentId);
                mainActivity.setSetupHint("没能通过认证：" + reason2 + "。可能是学号密码不对，也可能是运营商选错了——换一个运营商再点一次。", true);
                mainActivity.showToast("认证失败：" + reason2);
                return;
            }
            mainActivity.showToast("认证失败：" + reason2);
            return;
        }
        // A device limit is only acted on when retries are allowed; otherwise nothing is shown.
        if (outcome.deviceLimit) {
            if (!retryAllowed) {
                return;
            }
            mainActivity.showLoginForm(studentId);
            mainActivity.setSetupHint("设备数已满：账号同时在线的设备已达学校上限，去自助服务下线一台旧设备再试。", false);
            return;
        }
        // Any other failure: saved credentials are kept for later automatic verification,
        // otherwise the form reopens with the message; nothing at all is shown when retryAllowed
        // is false.
        if (retryAllowed) {
            if (savedCredentials.element != null) {
                mainActivity.editingAccount = false;
                mainActivity.hideSetupHint();
                int page3 = mainActivity.currentPage;
                if (page3 == 0) {
                    mainActivity.showPage(0, true);
                }
                mainActivity.refreshUi();
                if (autoLogin && !mainActivity.getPrefs().getBoolean("auto_enabled", false)) {
                    CampusHelper.setAutoLoginEnabled(mainActivity, true);
                    mainActivity.requestNotificationPermission();
                    mainActivity.refreshUi();
                }
                mainActivity.showToast(autoLogin ? "账号已保存，连上 YZU-WLAN 后会自动验证并登录" : "配置已保存，回到校园网后会自动验证");
                return;
            }
            mainActivity.showLoginForm(studentId);
            mainActivity.setSetupHint("没能验证成功：" + message + "。检查网络后再点一次。", false);
            mainActivity.showToast("没能保存，请检查网络后重试");
        }
    }
}
