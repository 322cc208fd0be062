/*
 * Runs a foreground service that keeps checking whether the campus network still needs a login.
 * onCreate installs shared preferences on CampusHelper and posts a silent persistent notification.
 * It then registers a Wi-Fi-only network callback and queues MonitorTask work on a single-thread
 * scheduler: one immediate run, then a run two minutes after each previous one finishes. Checks go
 * through checkLogin, which submits at most one task to a separate single-thread executor while
 * checkPending is set. throttleCheck keeps checks at least eight seconds apart using lastCheckTime
 * and retryScheduled, and onDestroy unregisters the callback and stops both executors.
 */
package com.solvizo.autologin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import app.ui.CampusHelper
import app.ui.LocalStore
import app.ui.MonitorTask
import app.ui.TodoStore
import androidx.core.app.ServiceCompat
import androidx.core.app.NotificationCompat
import app.network.ConstraintNetworkCallback
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class LoginMonitorService : Service() {

    /**
     * Has a single thread, so check tasks never run concurrently and run in the order they were
     * submitted.
     */
    val executor = Executors.newSingleThreadExecutor()
    val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * When true, checkLogin submits nothing, so repeated triggers collapse into one queued check.
     */
    val checkPending = AtomicBoolean(false)
    /**
     * Set while a delayed throttle retry is scheduled, so throttleCheck never stacks more than
     * one.
     */
    val retryScheduled = AtomicBoolean(false)
    /**
     * Holds the elapsedRealtime milliseconds of the last unthrottled check; 0 means none yet, so
     * the first call is never delayed.
     */
    val lastCheckTime = AtomicLong(0L)
    /**
     * Assigned only after registration succeeds, so onDestroy unregisters only a callback that was
     * actually registered.
     */
    var networkCallback: ConstraintNetworkCallback? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Assigned before any MonitorTask is queued below.
        CampusHelper.prefs = applicationContext.getSharedPreferences("yzu_server", MODE_PRIVATE)

        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                "校园网后台守护",
                NotificationManager.IMPORTANCE_LOW
            )
        )

        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and above.
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
        builder.setSmallIcon(android.R.drawable.stat_notify_sync)
        builder.setContentTitle("扬小智已在后台守护校园网")
        builder.setContentText("连接校园 Wi-Fi 时会立即检查认证状态")
        builder.setContentIntent(contentIntent)
        builder.setOngoing(true)
        builder.setOnlyAlertOnce(true)
        builder.setPriority(NotificationCompat.PRIORITY_LOW)
        val notification = builder.build()
        // API 34 and above pass a foreground service type (special use, as the manifest declares);
        // older versions call startForeground directly with NOTIFICATION_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only Wi-Fi transports match, so cellular changes never reach the callback.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        val callback = ConstraintNetworkCallback(2, this)
        // A registration failure is swallowed, and the service then relies only on the timed
        // checks.
        runCatching {
            connectivityManager.registerNetworkCallback(request, callback)
        }.onSuccess {
            networkCallback = callback
        }

        runCatching { scheduler.execute(MonitorTask(this, 0)) }
        // The first periodic run comes two minutes after onCreate, and each later run comes two
        // minutes after the previous one ends.
        scheduler.scheduleWithFixedDelay(MonitorTask(this, 1), 2, 2, TimeUnit.MINUTES)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart delivers a null intent, so only the setting decides whether to stop.
        val shouldStop = intent?.action == ACTION_STOP_MONITOR || !isAutoLoginEnabled()
        if (shouldStop) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (intent?.action == ACTION_CHECK_NOW) {
            // force = true skips the saved-account retry-delay test, so an explicit request
            // always gets a check.
            checkLogin(force = true)
        }
        return START_STICKY
    }

    override fun onDestroy() {
        networkCallback?.let { callback ->
            runCatching {
                val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.unregisterNetworkCallback(callback)
            }
        }
        // shutdownNow drops the queued and periodic tasks, so no check runs after destruction.
        scheduler.shutdownNow()
        executor.shutdownNow()
        super.onDestroy()
    }

    fun checkLogin(force: Boolean = false) {
        if (!isAutoLoginEnabled()) return

        // Automatic checks are skipped while the saved account still has a retry delay pending.
        if (!force) {
            val accountResult = kotlin.runCatching {
                // A failure to load the account counts as no account, and the check goes ahead.
                LocalStore(applicationContext, 1).loadAccount()
            }
            val account = accountResult.getOrNull()

            if (account != null && TodoStore(applicationContext, 0).getRetryDelay(account) != 0L) return
        }

        if (checkPending.compareAndSet(false, true)) {
            executor.execute(MonitorTask(this, 2))
        }
    }

    fun isAutoLoginEnabled(): Boolean {
        val prefs = getSharedPreferences("settings", MODE_PRIVATE)
        val enabled = prefs.getBoolean("auto_enabled", false)
        val mode = prefs.getString("auto_mode", "eco")
        // A missing mode defaults to "eco", so auto-login counts as disabled until both settings
        // allow it.
        return enabled && mode != "eco"
    }

    companion object {
        private const val CHANNEL_ID = "campus_login_monitor"
        private const val ACTION_CHECK_NOW = "com.solvizo.autologin.CHECK_NOW"
        private const val ACTION_STOP_MONITOR = "com.solvizo.autologin.STOP_MONITOR"
        private const val PRE_LOGIN_CHECK_INTERVAL_MS = 8_000L
        private const val NOTIFICATION_ID = 42

        /**
         * Example: last = 10 000 and now = 13 000 is inside 8 000 ms, so one MonitorTask(3) is
         * scheduled for 5 000 ms later. If scheduling fails, retryScheduled is reset so a later
         * call can try again. lastCheckTime moves only on the unthrottled path.
         */
        @JvmStatic fun throttleCheck(service: LoginMonitorService) {
            val pending = service.retryScheduled
            val now = SystemClock.elapsedRealtime()
            val last = service.lastCheckTime.get()

            if (last != 0L && now - last < PRE_LOGIN_CHECK_INTERVAL_MS) {
                if (pending.compareAndSet(false, true)) {
                    runCatching {
                        service.scheduler.schedule(
                            MonitorTask(service, 3),
                            PRE_LOGIN_CHECK_INTERVAL_MS - (now - last),
                            TimeUnit.MILLISECONDS
                        )
                    }.onFailure { pending.set(false) }

                }
            } else {
                service.lastCheckTime.set(now)
                service.checkLogin(false)
            }
        }
    }
}
