/*
 * Performs one background campus-network login attempt as a WorkManager coroutine worker. It gates
 * on the auto setting, a Wi-Fi network and a readable stored account, and it respects any pending
 * retry pause before calling CampusLogin.loginQuick. The result drives a notification, the
 * retry-pause bookkeeping and a 30-minute device-limit window kept in "settings" as
 * deviceLimitFirstAt. Inside that window a one-off forced rerun is enqueued under
 * DEVICE_LIMIT_RETRY_WORK. The KEY_FORCE_CHECK input bypasses the enabled flag, the pause, the
 * start delay and the keepalive record, and shouldNotify suppresses a repeated identical message
 * for ten minutes.
 */
package com.solvizo.autologin

import app.notify.Notifier
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.ui.AppServices
import app.ui.CampusHelper
import app.ui.CampusLogin
import app.ui.LocalStore
import app.ui.RemoteConfigStore
import app.ui.TodoStore
import app.ui.TodoWidgetUpdater
import androidx.work.OneTimeWorkRequest
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import kotlin.random.Random
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

class LoginWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val forceCheck = inputData.getBoolean(KEY_FORCE_CHECK, false)
        val appContext = applicationContext
        // Must run before RemoteConfigStore.getConfig is read further down.
        RemoteConfigStore.init(appContext)

        val prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Unlike the service, this checks only auto_enabled and not auto_mode. A disabled run ends
        // with success, so WorkManager schedules no backoff.
        if (!forceCheck && !prefs.getBoolean("auto_enabled", false)) return Result.success()

        val wifiNetwork = CampusHelper.findWifiNetwork(appContext)
        if (wifiNetwork == null) {
            // A message is shown when it differs from the latest stored record or that record is
            // over ten minutes old.
            if (shouldNotify(appContext, "未连接校园 Wi-Fi，连上后自动检查")) {
                Notifier(appContext, 4)
                    .showMessage("未连接校园 Wi-Fi，连上后自动检查")
            } else {
                // Same message as last time: only ask the status widgets to refresh.
                for (providerClass in listOf<Class<*>>(
                    StatusWidgetProviderLine::class.java,
                    StatusWidgetProviderSmall::class.java
                ) + TodoWidgetUpdater.getWidgetProviders()) {
                    val intent = Intent(appContext, providerClass)
                    intent.action = "com.solvizo.autologin.WIDGET_STATUS_CHANGED"
                    intent.setPackage(appContext.packageName)
                    // Each broadcast is isolated, so one failing provider does not stop the
                    // others.
                    runCatching { appContext.sendBroadcast(intent) }
                }
            }

            return Result.success()
        }

        // Any exception while loading is reported as unreadable credentials. shouldNotify is not
        // consulted here, so every such run shows the message.
        val storedAccount = try {
            LocalStore(appContext, 1).loadAccount()
        } catch (e: Exception) {
            Notifier(appContext, 4)
                .showMessage("凭据无法解密，请重新保存账号密码")
            return Result.success()
        }

        if (storedAccount == null) {
            if (shouldNotify(
                    appContext,
                    "尚未保存账号，请打开扬小智填写配置"
                )
            ) {
                Notifier(appContext, 4)
                    .showMessage("尚未保存账号，请打开扬小智填写配置")
            } else {
                // Same message as last time: only ask the status widgets to refresh.
                for (providerClass in listOf<Class<*>>(
                    StatusWidgetProviderLine::class.java,
                    StatusWidgetProviderSmall::class.java
                ) + TodoWidgetUpdater.getWidgetProviders()) {
                    val intent = Intent(appContext, providerClass)
                    intent.action = "com.solvizo.autologin.WIDGET_STATUS_CHANGED"
                    intent.setPackage(appContext.packageName)
                    runCatching { appContext.sendBroadcast(intent) }
                }
            }

            return Result.success()
        }

        // While a retry pause is pending, the device-limit window is reset to 0 so the next
        // device-limit result starts a fresh 30 minutes.
        if (!forceCheck && TodoStore(appContext, 0).getRetryDelay(storedAccount) > 0L) {
            appContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit()
                .putLong("deviceLimitFirstAt", 0L)
                .apply()
            runCatching {
                WorkManager.getInstance(appContext).cancelUniqueWork(
                    DEVICE_LIMIT_RETRY_WORK
                )
            }
            return Result.success()
        }

        if (!forceCheck) {
            val delayRange = RemoteConfigStore.config.jitterMs
            if (delayRange > 0) {
                // Automatic runs wait a delay derived from jitterMs before contacting the
                // network; forced runs start immediately.
                delay(
                    Random.nextInt(delayRange).toLong()
                )
            }
        }

        val result = CampusLogin.loginQuick(
            appContext,
            credentials = storedAccount,
            preferredNetwork = wifiNetwork
        )
        // Only automatic, non-skipped attempts count toward today's keepalive record.
        if (!forceCheck && !result.skipped) {
            AppServices.recordKeepaliveToday(appContext)
        }
        if (!result.skipped) {
            Notifier(appContext, 4).showResult(result)
        }
        // credentialRejected is tested first, so an auth failure records a retry failure even if
        // authed is also set.
        if (result.credentialRejected) {
            CampusHelper.recordRetryFailure(appContext, storedAccount)
        } else if (result.authed) {
            CampusHelper.clearRetryPause(appContext)
        }
        if (result.deviceLimit) {
            val prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            // The first device-limit timestamp is kept across runs. Example: a first hit at T and
            // now = T + 20 min is within 1 800 000 ms, so a retry is enqueued. At T + 31 min
            // nothing is enqueued, and the window stays closed until a non-device-limit result
            // resets it.
            val first = prefs.getLong("deviceLimitFirstAt", 0)
                .takeIf { it > 0L } ?: now
            prefs.edit().putLong("deviceLimitFirstAt", first).apply()

            if (now - first <= 30 * 60 * 1000L) {
                // One-off forced check after 30 s, replacing any pending retry.
                val retryBuilder: OneTimeWorkRequest.Builder = OneTimeWorkRequest.Builder(LoginWorker::class.java)
                retryBuilder.setInitialDelay(30_000L, TimeUnit.MILLISECONDS)
                retryBuilder.setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                // The rerun is marked forced, so it skips the enabled flag, the retry pause and
                // the start delay.
                val retryInput = Data.Builder().putBoolean(KEY_FORCE_CHECK, true).build()
                retryBuilder.setInputData(retryInput)
                val retryRequest = retryBuilder.build()
                WorkManager.getInstance(appContext).enqueueUniqueWork(
                    DEVICE_LIMIT_RETRY_WORK,
                    ExistingWorkPolicy.REPLACE,
                    retryRequest
                )
            }
        } else {
            // Any result other than device limit closes the window.
            appContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("deviceLimitFirstAt", 0L).apply()
            runCatching {
                WorkManager.getInstance(appContext).cancelUniqueWork(DEVICE_LIMIT_RETRY_WORK)
            }
        }
        // Skipped results never ask WorkManager for a retry, even when marked retryable.
        return if (result.retryable && !result.skipped) Result.retry() else Result.success()
    }

    companion object {
        private const val DEVICE_LIMIT_RETRY_WORK = "campus-login-device-limit-retry"
        private const val KEY_FORCE_CHECK = "force_check"

        /**
         * Returns true when the latest record is missing or unreadable, when its detail differs,
         * or when it is older than 600 000 ms. Example: the same detail logged 5 minutes ago gives
         * false.
         */
        fun shouldNotify(context: Context, detail: String): Boolean {
            val last = runCatching {
                LocalStore(context, 0).getLatestRecord()
            }.getOrNull() ?: return true
            return last.detail != detail ||
                    System.currentTimeMillis() - last.time > 10 * 60 * 1000L
        }
    }
}
