/*
 * Sends an install report for versionCode, account and email through ReportClient, and records
 * versionCode under "reported_version_code" only when the report yields true.
 */
package app.ui;

import android.content.SharedPreferences;

/**
 * 上报版本号，成功后把已上报的版本号写回 SharedPreferences。
 */
public final class VersionReporter implements Runnable {
    public final SharedPreferences prefs;
    public final String account;
    public final long versionCode;
    public final String email;

    public VersionReporter(SharedPreferences sharedPreferences, long versionCode, String account, String email) {
        this.prefs = sharedPreferences;
        this.versionCode = versionCode;
        this.account = account;
        this.email = email;
    }

    @Override
    public final void run() {
        Object result;
        long code = this.versionCode;
        String account = this.account;
        String email = this.email;
        try {
            result = ReportClient.reportInstall(account, code, email);
        } catch (Throwable e) {
            result = kotlin.ResultKt.createFailure(e);
        }
        // A Result.Failure result counts as false, so nothing is stored.
        if (result instanceof kotlin.Result.Failure) {
            result = Boolean.FALSE;
        }
        if ((Boolean) result) {
            // apply() queues the write without blocking this thread.
            this.prefs.edit().putLong("reported_version_code", code).apply();
        }
    }
}
