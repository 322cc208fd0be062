/*
 * Restarts the SSO login flow from a click, either with a full reset of the capture state (action
 * 0) or by just hiding the tip and starting again.
 */
package app.ui;

import android.view.View;

import com.solvizo.autologin.SsoLoginActivity;

/**
 * SSO 登录界面的点击监听
 */
public final class SsoClickListener implements View.OnClickListener {
    public final int action;
    public final SsoLoginActivity activity;

    public SsoClickListener(SsoLoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Removing all callbacks and messages first keeps steps queued by the previous
                // attempt from running into the new one.
                activity.handler.removeCallbacksAndMessages(null);
                activity.finished = false;
                activity.captured = false;
                activity.currentUrl = "";
                View tipView = activity.tip;
                if (tipView == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("tip"); throw null; }
                // The tip's click listener is detached before the tip is hidden, and every flag is
                // reset before startLogin runs.
                tipView.setOnClickListener(null);
                activity.hideTip();
                activity.loginPending = false;
                activity.captureEnabled = false;
                SsoLoginActivity.log("restart stage=" + activity.stage
                        + " entry=https://sso.yzu.edu.cn/login?service=https%3A%2F%2Fwebvpn.yzu.edu.cn%2Flogin%3Fcas_login%3Dtrue");
                activity.startLogin();
                return;
            }
            default: {
                // Any other code keeps the current flags, URL and stage.
                activity.hideTip();
                activity.startLogin();
                return;
            }
        }
    }
}
