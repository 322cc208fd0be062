/*
 * Work run on a screen's own worker thread, picked by the kind given at construction. Kind 2 is the
 * login of WidgetConnectActivity (a status widget was tapped): it logs in with the saved account on
 * the Wi-Fi network, records the outcome like a login from the app (status, record, retry pause),
 * redraws every widget and shows the outcome before the activity finishes.
 */
package tasks;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.Network;
import android.widget.Toast;

import com.solvizo.autologin.WidgetConnectActivity;

import app.notify.Notifier;
import app.ui.CampusHelper;
import app.ui.CampusLogin;
import app.ui.Credentials;
import app.ui.LocalStore;
import app.ui.LoginOutcome;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                WidgetConnectActivity activity = (WidgetConnectActivity) target;
                Context app = activity.getApplicationContext();
                String message;
                try {
                    Credentials account = new LocalStore(app, 1).loadAccount();
                    if (account == null) {
                        message = "尚未保存账号，请打开扬小智填写配置";
                    } else {
                        Network wifi = CampusHelper.findWifiNetwork(app);
                        LoginOutcome outcome = CampusLogin.loginQuick(app, account, wifi);
                        message = outcome.message;
                        if (!outcome.skipped) {
                            new Notifier(app, 4).notifyOutcome(outcome);
                            if (outcome.credentialRejected) {
                                CampusHelper.recordRetryFailure(app, account);
                            } else if (outcome.authed) {
                                CampusHelper.clearRetryPause(app);
                            }
                        }
                    }
                } catch (Exception e) {
                    message = "凭据无法解密，请重新保存账号密码";
                }
                CampusHelper.updateAllWidgets(app, AppWidgetManager.getInstance(app), false);
                final String shown = message;
                activity.runOnUiThread(() -> {
                    Toast.makeText(app, shown, Toast.LENGTH_LONG).show();
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
