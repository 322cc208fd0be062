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

import alerts.Notifier
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.ui.AppServices
import app.ui.CampusHelper
import app.ui.CampusLogin
import app.ui.LocalStore
import app.ui.RemoteConfig2
import app.ui.TodoStore
import app.ui.TodoWidgetUpdater
import f.j_2
import g0.a0_2
import g0.b0_2
import g0.d_2
import g0.i_2
import g0.j0_2
import h0.v_2
import app.random.a_2
import kotlinx.coroutines.delay
import p0.q_2
import q0.f_2
import java.util.concurrent.TimeUnit

class LoginWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val forceCheck = inputData.getBoolean(KEY_FORCE_CHECK, false)
        val appContext = applicationContext
        // Must run before RemoteConfig2.getConfig is read further down.
        RemoteConfig2.init(appContext)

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
                ) + TodoWidgetUpdater.providerClasses()) {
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
                ) + TodoWidgetUpdater.providerClasses()) {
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
                v_2.E(appContext).C(
                    DEVICE_LIMIT_RETRY_WORK
                )
            }
            return Result.success()
        }

        if (!forceCheck) {
            val delayRange = RemoteConfig2.getConfig().workDelayMax
            if (delayRange > 0) {
                // Automatic runs wait a delay derived from workDelayMax before contacting the
                // network; forced runs start immediately.
                delay(
                    a_2.a.e(delayRange).toLong()
                )
            }
        }

        val result = CampusLogin.loginQuick(
            appContext,
            account = storedAccount,
            candidateNetwork = wifiNetwork,
            networkAttempts = 24
        )
        // Only automatic, non-skipped attempts count toward today's keepalive record.
        if (!forceCheck && !result.skipped) {
            AppServices.instance.recordKeepaliveToday(appContext)
        }
        if (!result.skipped) {
            Notifier(appContext, 4).showResult(result)
        }
        // authFailed is tested first, so an auth failure records a retry failure even if online is
        // also set.
        if (result.authFailed) {
            CampusHelper.recordRetryFailure(appContext, storedAccount)
        } else if (result.online) {
            CampusHelper.clearRetryPause(appContext)
        }
        if (result.deviceLimitReached) {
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
                val retryBuilder: j_2 = a0_2(LoginWorker::class.java, 0)
                (retryBuilder.b as q_2).g_3 = TimeUnit.MILLISECONDS.toMillis(30_000L)
                // Guards against the current time plus the 30 000 ms delay overflowing a Long.
                if (Long.MAX_VALUE - System.currentTimeMillis() <= (retryBuilder.b as q_2).g_3) {
                    throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
                }
                (retryBuilder.b as q_2).j =
                    d_2(f_2(null), 2, false, false, false, false, -1L, -1L, LinkedHashSet<Any>().toSet())
                // The rerun is marked forced, so it skips the enabled flag, the retry pause and
                // the start delay.
                val retryInput = i_2(linkedMapOf<String, Any>(KEY_FORCE_CHECK to true))
                j0_2.z(retryInput)
                (retryBuilder.b as q_2).e = retryInput
                val retryRequest = retryBuilder.b() as b0_2
                v_2.E(appContext).k(
                    DEVICE_LIMIT_RETRY_WORK,
                    1,
                    retryRequest
                )
            }
        } else {
            // Any result other than device limit closes the window.
            appContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("deviceLimitFirstAt", 0L).apply()
            runCatching {
                v_2.E(appContext).C(DEVICE_LIMIT_RETRY_WORK)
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
