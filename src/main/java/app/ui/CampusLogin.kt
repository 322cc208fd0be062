/*
 * Runs a single campus portal login at a time and reports how it went. login() rejects overlapping
 * calls through an atomic flag and serializes the rest on a lock before delegating to
 * attemptLogin(). attemptLogin() first picks a network, then checks that the campus can be reached
 * through it. It then tries each candidate service name against the gateway until one result ends
 * the loop. On success it repeatedly binds the process to the campus network on the main looper,
 * and login() may refresh the stored account.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

object CampusLogin {
    /**
     * Set while a login is in progress, so callers that arrive meanwhile are answered at once
     * instead of queued.
     */
    private val loginRunning = AtomicBoolean(false)
    private val LOCK = Any()

    @JvmStatic fun login(
        context: Context,
        credentials: Credentials,
        preferredNetwork: Network?,
        onProgress: (String) -> Unit,
        extraServices: List<String>,
        allowRetry: Boolean
    ): LoginAttempt {
        // Only the caller that flips the flag from false to true proceeds; others get an
        // unauthenticated outcome with no service name. The finally below always clears the flag,
        // even if attemptLogin throws.
        if (!loginRunning.compareAndSet(false, true)) {
            return LoginAttempt(LoginOutcome("正在认证中，这次请求已合并", false, 236), null)
        }
        CampusHelper.reportFeatureUsage(context, "login")

        try {
            synchronized(LOCK) {
                val result = attemptLogin(context, credentials, preferredNetwork, onProgress, extraServices, allowRetry)
                // Only a fresh authentication, not an already-online result, updates storage; any
                // storage error is swallowed by runCatching.
                if (result.outcome.authed && !result.outcome.alreadyOnline) {
                    runCatching {
                        val store = LocalStore(context)
                        val current = store.loadAccount()
                        // The stored account is only touched when it matches the credentials just
                        // used, so a login with different credentials never rewrites it.
                        if (current != null && current.userId == credentials.userId && current.password == credentials.password) {
                            LocalStore.saveAccountIfStale(store, current)
                        }
                    }
                }
                return result
            }
        } finally {
            loginRunning.set(false)
        }
    }

    /**
     * Always passes allowRetry = false and drops the successful service name, returning just the
     * outcome.
     */
    @JvmStatic @JvmOverloads fun loginQuick(
        context: Context,
        credentials: Credentials,
        preferredNetwork: Network? = null,
        onProgress: (String) -> Unit = {},
        extraServices: List<String> = emptyList()
    ): LoginOutcome {
        return login(context, credentials, preferredNetwork, onProgress, extraServices, false).outcome
    }

    fun attemptLogin(
        context: Context, credentials: Credentials, preferredNetwork: Network?,
        onProgress: (String) -> Unit, extraServices: List<String>, allowRetry: Boolean
    ): LoginAttempt {
        onProgress("第 1/3 步：检查当前 Wi-Fi 连接")
        val cm = context.getSystemService("connectivity") as ConnectivityManager
        
        // Network choice order: the preferred network if it is Wi-Fi, else the
        // active network, else the first such network in allNetworks.
        var network: Network? = null
        if (preferredNetwork != null) {
            val caps = cm.getNetworkCapabilities(preferredNetwork)
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) network = preferredNetwork
        }
        
        if (network == null) {
            val active = cm.activeNetwork
            val caps = active?.let { cm.getNetworkCapabilities(it) }
            if (active != null && caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) network = active
        }

        if (network == null) {
            for (net in cm.allNetworks) {
                val caps = cm.getNetworkCapabilities(net)
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) { network = net; break }
            }
        }

        val caps = network?.let { cm.getNetworkCapabilities(it) }
        // Exactly one side of the pair is non-null: either a NetworkState to continue with, or an
        // outcome that explains why login stopped early.
        val (net, outcome) = if (network == null || caps == null) {
             null to LoginOutcome("尚未连接 Wi-Fi。请先连接校园网；连接后应用会自动认证", false, 238)
        } else {
             if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) null to LoginOutcome("当前不是 Wi-Fi 网络，等待连接校园网", false, 238)
             else if (!CampusHelper.canReachCampus(context, network)) null to LoginOutcome("当前 Wi-Fi 不是校园网，已安静待命", false, 238)
             else NetworkState(network, caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) to null
        }

        if (net == null) return LoginAttempt(outcome!!, null)

        val campusNet = net.network
        // Whether the chosen network is validated; it decides whether portal failures
        // below are replaced by a "network already usable" outcome.
        val hasInternet = net.validated
        val connectivity = context.getSystemService("connectivity") as ConnectivityManager
        // 账号设置的服务名在前，额外候选在后；去掉首尾空白、空项和重复项
        val manualServices = listOf(credentials.service)
        // For example service " a " with extras ["a", "", "b"] gives ["a", "b"]; if every entry is
        // blank the loop never runs and the default outcome is returned.
        val allServices = (manualServices + extraServices)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

        var currentService = credentials.service
        var result = LoginOutcome("暂时无法判断认证状态，将稍后重试", false, 252)
        
        // 依次用各个服务名尝试认证
        for ((index, service) in allServices.withIndex()) {
            // The loop moves to the next name only after an ordinary failure whose message starts
            // with "登录失败："; success, skip, device limit, rejected credentials, any other message
            // or an exception stop it.
            currentService = service
            if (index > 0) onProgress("第 3/3 步：改用「${service}」再试一次")
            
            try {
                onProgress("第 2/3 步：检测校园网认证状态")
                val gateway = CampusHelper.getGatewayAddress(context, campusNet)
                result = PortalClient(campusNet, gateway).authenticate(Credentials(credentials.userId, credentials.password, service, credentials.verifiedAt), onProgress, allowRetry)
                
                // Only when the system already reports connectivity is a "device not registered"
                // portal reply turned into a usable-network outcome.
                if (hasInternet && (result.message.contains("设备未注册", ignoreCase = true) || result.message.contains("设备未登记", ignoreCase = true) || result.message.contains("device not registered", ignoreCase = true))) {
                    onProgress("第 3/3 步：系统已确认互联网连接正常")
                    result = LoginOutcome("网络已可用（系统已验证）；门户返回设备未注册，已跳过重复认证", allowRetry, 122)
                    break
                }

                if (result.retryable && hasInternet) {
                    onProgress("第 3/3 步：系统已确认互联网连接正常")
                    result = LoginOutcome("网络已可用（系统已验证，门户探测暂不可用）", allowRetry, 122)
                    break
                }
            } catch (e: Exception) {
                // An exception's message does not start with "登录失败：", so it ends the loop rather
                // than trying further names.
                result = LoginOutcome("网络请求失败，将稍后重试", false, 252)
            }

            // 只有普通的登录失败才换下一个服务名继续尝试
            if (result.authed || result.skipped || result.deviceLimit || result.credentialRejected || !result.message.startsWith("登录失败：")) break
        }

        if (result.authed) {
            val handler = Handler(Looper.getMainLooper())
            // Binds again at 0, 2, 6, 12 and 24 seconds after success, five posts in all, on the
            // main looper.
            for (delay in longArrayOf(0, 2000, 6000, 12000, 24000)) {
                handler.postDelayed({ connectivity.bindProcessToNetwork(campusNet) }, delay)
            }
        }

        // 认证成功且实际使用的服务名不同于原设置时，返回该服务名
        val successService = if (result.authed && currentService != credentials.service) currentService else null
        return LoginAttempt(result, successService)
    }
}
