/*
 * Runs one step of the login monitor on behalf of LoginMonitorService, chosen by kind. Kinds 0 and
 * 1 trigger a non-forced login check, and kind 1 only does so when auto-login is enabled and some
 * network passes the Wi-Fi transport check. Kind 2 logs in at once with the saved account, then
 * notifies the user and updates retry bookkeeping. Any other kind is the scheduled retry path,
 * which resets the service's retry flag and timestamp before checking.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import com.solvizo.autologin.LoginMonitorService
import app.notify.Notifier

/**
 * 监控任务，根据不同的 kind 执行不同的网络检测和登录逻辑
 */
class MonitorTask(
    private val service: LoginMonitorService,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> { // 检查登录状态
                service.checkLogin(force = false)
            }
            1 -> { // 有 Wi-Fi 网络时检查登录状态
                // Active network first, then every network; any one with Wi-Fi transport is
                // enough.
                if (service.isAutoLoginEnabled()) {
                    val cm = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    var hasWifi = false
                    val active = cm.activeNetwork
                    if (active != null) {
                        val caps = cm.getNetworkCapabilities(active)
                        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            hasWifi = true
                        }
                    }
                    if (!hasWifi) {
                        for (net in cm.allNetworks) {
                            val caps = cm.getNetworkCapabilities(net)
                            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                hasWifi = true
                                break
                            }
                        }
                    }
                    if (hasWifi) {
                        service.checkLogin(force = false)
                    }
                }
            }
            2 -> { // 用已保存的账号立即登录
                try {
                    // A failure while loading is treated the same as having no saved account.
                    val loaded = runCatching {
                        LocalStore(service.applicationContext).loadAccount()
                    }
                    val account = loaded.getOrNull()
                    if (account == null) {
                        Notifier(service.applicationContext, 4)
                            .showMessage("请先保存账号和密码")
                    } else {
                        // With no preferred network, CampusLogin picks the active or first
                        // suitable network itself, and retries are disabled.
                        val outcome = CampusLogin.loginQuick(
                            service.applicationContext,
                            account,
                            null
                        )
                        // A skipped outcome neither counts as today's keepalive nor produces a
                        // notification.
                        if (!outcome.skipped) {
                            AppServices.recordKeepaliveToday(service.applicationContext)
                        }
                        if (!outcome.skipped) {
                            Notifier(service.applicationContext, 4).showOutcome(outcome)
                        }
                        // Rejected credentials add a retry failure, while success clears any retry
                        // pause; other outcomes leave retry state alone.
                        if (outcome.credentialRejected) {
                            CampusHelper.recordRetryFailure(service.applicationContext, account)
                        } else if (outcome.authed) {
                            CampusHelper.clearRetryPause(service.applicationContext)
                        }
                        // Independent of the branches above, a retryable outcome schedules one
                        // more login.
                        if (outcome.retryable) {
                            CampusHelper.scheduleOnceLogin(service.applicationContext)
                        }
                    }
                } finally {
                    // Cleared in finally so a thrown error cannot leave the service believing a
                    // check is still pending.
                    service.checkPending.set(false)
                }
            }
            else -> { // 常规重试检测
                // Cleared before checking so checkLogin can schedule a new retry, and the time is
                // stamped before the check starts.
                service.retryScheduled.set(false)
                service.lastCheckTime.set(SystemClock.elapsedRealtime())
                service.checkLogin(force = false)
            }
        }
    }
}
