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
    public final Credentials retryCredentials;
    public final int attempt;
    /**
     * Non-null element means credentials were saved for this attempt, which drives the reload and
     * the "saved" messages.
     */
    public final Ref.ObjectRef savedCredentials;
    public final boolean autoLogin;
    public final LoginAttempt loginAttempt;
    /**
     * When true, failures reopen the login form with a hint; when false, most failures show at
     * most a toast.
     */
    public final boolean retryAllowed;
    public final Credentials credentials;
    public final String account;

    public LoginResultTask(MainActivity activity, LoginOutcome result, Credentials retryCredentials, int attempt, Ref.ObjectRef savedCredentials,
                           boolean autoLogin, LoginAttempt loginAttempt, boolean retryAllowed,
                           Credentials credentials, String account) {
        this.activity = activity;
        this.result = result;
        this.retryCredentials = retryCredentials;
        this.attempt = attempt;
        this.savedCredentials = savedCredentials;
        this.autoLogin = autoLogin;
        this.loginAttempt = loginAttempt;
        this.retryAllowed = retryAllowed;
        this.credentials = credentials;
        this.account = account;
    }

    @Override
    public void run() {
        String studentId = this.credentials.userId;
        // The busy flags are cleared before the finishing check, so a closing activity is not left
        // marked busy; a queued check is re-posted 450 ms later.
        activity.autoLoginRunning.set(false);
        activity.checking = false;
        MainActivityAction pendingCheck = activity.pendingCheck;
        if (pendingCheck != null) {
            activity.pendingCheck = null;
            View buttonForPending = activity.loginButton;
            if (buttonForPending == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                throw null;
            }
            buttonForPending.postDelayed(new ActionRunnable(12, activity, pendingCheck), 450L);
        }
        // If the activity is finishing or destroyed, the UI is left alone from here on.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        TextView loginButton = activity.loginButton;
        if (loginButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loginButton");
            throw null;
        }
        loginButton.setEnabled(true);
        View loginButtonForAlpha = activity.loginButton;
        if (loginButtonForAlpha == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loginButton");
            throw null;
        }
        loginButtonForAlpha.setAlpha(1.0f);
        TextView setupButton = activity.setupButton;
        // setupButton may be absent and is only re-enabled if present, while loginButton must be
        // initialized or the call throws.
        if (setupButton != null) {
            setupButton.setEnabled(true);
            View setupButtonForAlpha = activity.setupButton;
            if (setupButtonForAlpha == null) {
                Intrinsics.throwUninitializedPropertyAccessException("setupButton");
                throw null;
            }
            setupButtonForAlpha.setAlpha(1.0f);
        }
        LoginOutcome outcome = this.result;
        boolean retryLater = outcome.retryable;
        boolean verified = outcome.authed;
        String message = outcome.message;
        // Retry later: exactly one automatic retry is posted after 700 ms, and only on attempt 0
        // with retry credentials; later attempts just refresh the UI.
        if (retryLater) {
            if (retryCredentials != null && this.attempt == 0) {
                View retryButton = activity.loginButton;
                if (retryButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                    throw null;
                }
                retryButton.postDelayed(new RetryAction(activity, this.account, retryCredentials, autoLogin), 700L);
            }
            activity.refreshUi();
            return;
        }
        // hasVerified is only ever set here, never cleared.
        if (verified) {
            activity.hasVerified = true;
        }
        if (savedCredentials.element != null) {
            activity.loadSavedCredentials();
        }
        activity.refreshUi();
        // Verified but already online: the toast warns that the saved password has not actually
        // been checked.
        if (verified && outcome.alreadyOnline) {
            activity.editingAccount = false;
            activity.hideSetupHint();
            int page = activity.currentPage;
            if (page == 0) {
                activity.showPage(0, true);
            }
            if (savedCredentials.element != null) {
                if (activity.isAutoEnabled()) {
                    CampusHelper.scheduleOnceLogin(activity);
                }
                activity.showToast("网络已可用。账号已保存，但这次没走登录 —— 密码还没被验证过");
            }
            // Auto-login is switched on only when requested and still off, and notification
            // permission is asked for at the same time.
            if (autoLogin && !activity.getPrefs().getBoolean("auto_enabled", false)) {
                CampusHelper.setAutoLoginEnabled(activity, true);
                activity.requestNotificationPermission();
                activity.refreshUi();
            }
            View nextButton = activity.loginButton;
            if (nextButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                throw null;
            }
            // This branch posts DelayedLogin kind 11 after 1200 ms, while the plain verified
            // branch posts kind 12.
            nextButton.postDelayed(new DelayedLogin(activity, 11), 1200L);
            return;
        }
        if (verified) {
            activity.editingAccount = false;
            activity.hideSetupHint();
            int page = activity.currentPage;
            if (page == 0) {
                activity.showPage(0, true);
            }
            if (savedCredentials.element != null) {
                if (activity.isAutoEnabled()) {
                    CampusHelper.scheduleOnceLogin(activity);
                }
                // The toast names the carrier only if the attempt switched to another one.
                String carrier = this.loginAttempt.resolvedService;
                String toast;
                if (carrier != null) {
                    toast = Strings.concat("验证通过，已改用「", carrier, "」并保存");
                } else {
                    toast = "验证通过，已加密保存在本机";
                }
                activity.showToast(toast);
            } else {
                activity.showToast("验证通过");
            }
            if (autoLogin && !activity.getPrefs().getBoolean("auto_enabled", false)) {
                CampusHelper.setAutoLoginEnabled(activity, true);
                activity.requestNotificationPermission();
                activity.refreshUi();
            }
            View nextButton = activity.loginButton;
            if (nextButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loginButton");
                throw null;
            }
            nextButton.postDelayed(new DelayedLogin(activity, 12), 1200L);
            return;
        }
        boolean wrongPassword = outcome.credentialRejected;
        if (wrongPassword) {
            // The reason is the message with its "登录失败：" prefix removed and trimmed; a blank
            // result falls back to a default reason.
            String reason = StringsKt.trim(StringsKt.removePrefix(message, "登录失败：")).toString();
            if (StringsKt.isBlank(reason)) {
                reason = "学校网关拒绝了这个学号或密码";
            }
            if (retryAllowed) {
                activity.showLoginForm(studentId);
                // The extra note about the original account being unchanged is appended only when
                // autoLogin is false.
                String hint = ("学号或密码不正确：" + reason + "。") + (autoLogin ? "" : " 手机里原来的账号没有被改动。");
                activity.setSetupHint(hint, true);
                activity.showToast("学号或密码不正确，请重新输入");
                return;
            }
            // Without a retry, the toast is shown once per activity, since wrongPasswordToastShown stays
            // true after the first time.
            if (activity.wrongPasswordToastShown) {
                return;
            }
            activity.wrongPasswordToastShown = true;
            activity.showToast("学校网关说这组密码不对，要改就点状态卡上的「修改账号密码」");
            return;
        }
        // Same handling as a wrong password, except the toast is shown every time, even when no
        // retry is allowed.
        if (outcome.loginRejected) {
            String reason = StringsKt.trim(StringsKt.removePrefix(message, "登录失败：")).toString();
            if (StringsKt.isBlank(reason)) {
                reason = "学校网关拒绝了这次认证";
            }
            if (retryAllowed) {
                activity.showLoginForm(studentId);
                activity.setSetupHint("没能通过认证：" + reason + "。可能是学号密码不对，也可能是运营商选错了——换一个运营商再点一次。", true);
                activity.showToast("认证失败：" + reason);
                return;
            }
            activity.showToast("认证失败：" + reason);
            return;
        }
        // A device limit is only acted on when retries are allowed; otherwise nothing is shown.
        if (outcome.deviceLimit) {
            if (!retryAllowed) {
                return;
            }
            activity.showLoginForm(studentId);
            activity.setSetupHint("设备数已满：账号同时在线的设备已达学校上限，去自助服务下线一台旧设备再试。", false);
            return;
        }
        // Any other failure: saved credentials are kept for later automatic verification,
        // otherwise the form reopens with the message; nothing at all is shown when retryAllowed
        // is false.
        if (retryAllowed) {
            if (savedCredentials.element != null) {
                activity.editingAccount = false;
                activity.hideSetupHint();
                int page = activity.currentPage;
                if (page == 0) {
                    activity.showPage(0, true);
                }
                activity.refreshUi();
                if (autoLogin && !activity.getPrefs().getBoolean("auto_enabled", false)) {
                    CampusHelper.setAutoLoginEnabled(activity, true);
                    activity.requestNotificationPermission();
                    activity.refreshUi();
                }
                activity.showToast(autoLogin ? "账号已保存，连上 YZU-WLAN 后会自动验证并登录" : "配置已保存，回到校园网后会自动验证");
                return;
            }
            activity.showLoginForm(studentId);
            activity.setSetupHint("没能验证成功：" + message + "。检查网络后再点一次。", false);
            activity.showToast("没能保存，请检查网络后重试");
        }
    }
}
