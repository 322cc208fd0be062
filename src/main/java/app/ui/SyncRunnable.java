/*
 * Background login job for MainActivity. It runs either a full login that can try several service
 * candidates and then saves the account, or a quick login that saves only after a fresh sign-in.
 * It then records retry state, posts a notification for any outcome that was not skipped, and
 * hands all results to a LoginResultTask. Everything before that final post runs on the calling
 * thread; only LoginResultTask runs on the UI thread.
 */
package app.ui;

import android.content.Context;

import com.solvizo.autologin.MainActivity;

import java.util.List;

import app.notify.Notifier;
import app.text.LinePrefixTransform;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SyncRunnable implements Runnable {
    public final boolean saveCredentials;

    public final MainActivity activity;

    public final Credentials credentials;

    public final Credentials target;

    /**
     * Set from the constructor's attempt argument and passed unchanged to LoginResultTask, as are
     * target, autoLogin and message.
     */
    public final int attempt;

    public final boolean autoLogin;

    public final String message;

    public SyncRunnable(
            boolean saveCredentials,
            MainActivity activity,
            Credentials credentials,
            Credentials target,
            int attempt,
            boolean autoLogin,
            String message) {
        this.saveCredentials = saveCredentials;
        this.activity = activity;
        this.credentials = credentials;
        this.target = target;
        this.attempt = attempt;
        this.autoLogin = autoLogin;
        this.message = message;
    }

    @Override
    public final void run() {
        boolean saveCredentials = this.saveCredentials;
        MainActivity activity = this.activity;
        Credentials credentials = this.credentials;
        LoginAttempt loginAttempt;
        if (saveCredentials) {
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            String service = credentials.service;
            List ispCodes = MainActivity.ispCodes;
            // The candidate list depends on whether the stored service equals the value first takes
            // from MainActivity.ispCodes; the two branches build it differently from that list.
            List candidates = Intrinsics.areEqual(service, CollectionsKt.first(ispCodes))
                    ? CollectionsKt.take(CollectionsKt.drop(ispCodes, 1), 1)
                    : CollectionsKt.listOf(CollectionsKt.first(ispCodes));
            loginAttempt = CampusLogin.login(applicationContext, credentials, null, new LinePrefixTransform(4),
                    candidates, true);
        } else {
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            // The quick path has no resolved service, so its attempt carries null.
            LoginOutcome quickOutcome = CampusLogin.loginQuick(applicationContext, credentials, null);
            loginAttempt = new LoginAttempt(quickOutcome, null);
        }

        LoginOutcome outcome = loginAttempt.outcome;
        Ref.ObjectRef savedAccount = new Ref.ObjectRef();
        if (saveCredentials) {
            String resolvedService = loginAttempt.resolvedService;
            // When the full login reports a resolved service, the copy to be saved carries it;
            // otherwise the original credentials are used.
            Credentials updated = resolvedService != null
                    ? Credentials.copy$default(credentials, resolvedService, 0L, 11)
                    : credentials;
            if (!outcome.skipped) {
                boolean authed = outcome.authed;
                // The account is saved when login succeeded, or when it failed for a reason other
                // than rejection. A rejected or skipped login saves nothing and leaves
                // savedAccount.element null.
                if (authed || !outcome.loginRejected) {
                    Credentials stamped = Credentials.copy$default(updated, null,
                            authed && !outcome.alreadyOnline ? System.currentTimeMillis() : 0L, 7);
                    Object saved = stamped;
                    try {
                        LocalStore store = activity.credentialsStore;
                        // An unset credentialsStore throws here, and the catch below absorbs that
                        // like any other save failure.
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("credentialsStore");
                            throw null;
                        }

                        store.saveAccount(stamped);
                    } catch (Throwable e) {
                        saved = ResultKt.createFailure(e);
                    }

                    // savedAccount.element keeps the stamped account on success and is null when the
                    // value from createFailure is a Result.Failure.
                    savedAccount.element = !(saved instanceof Result.Failure) ? saved : null;
                }
            }
        } else if (outcome.authed && !outcome.alreadyOnline) {
            try {
                LocalStore store = activity.credentialsStore;
                if (store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("credentialsStore");
                    throw null;
                }

                LocalStore.saveAccountIfStale(store, credentials);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }

        if (!outcome.skipped) {
            // A rejected credential records a retry failure, and a success clears the retry pause.
            // Other outcomes leave the retry state as it is.
            if (outcome.credentialRejected) {
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                CampusHelper.recordRetryFailure(applicationContext, credentials);
            } else if (outcome.authed) {
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                CampusHelper.clearRetryPause(applicationContext);
            }
        }

        if (!outcome.skipped) {
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            (new Notifier(applicationContext, 4)).notifyOutcome(outcome);
        }

        // Every outcome, including a skipped one, reaches the UI task. saveCredentials tells it
        // which path ran.
        LoginResultTask task = new LoginResultTask(activity, outcome, this.target, this.attempt, savedAccount,
                this.autoLogin, loginAttempt, saveCredentials, credentials, this.message);
        activity.runOnUiThread(task);
    }
}
