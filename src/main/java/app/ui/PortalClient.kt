/*
 * Logs a device onto a campus network's web portal over one specific Android Network. It probes
 * portal hosts and fixed reachability URLs in parallel to decide whether the device is already
 * online, needs to log in, or cannot tell. When a portal challenge is found, it visits the portal
 * homepage to gather cookies and then posts the credentials. The portal's JSON reply is mapped to
 * a LoginOutcome. sendRequest carries every HTTP exchange with redirects turned off, so redirects
 * and Set-Cookie headers reach the callers as data.
 */
package app.ui

import android.net.Network
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Each request goes through the given Network; boundAddress, when not null, is added as one more
 * portal host to probe.
 */
class PortalClient(
    private val network: Network,
    private val boundAddress: String?
) {
    /**
     * Runs the three steps: probe, decide, submit. The result flags whether the device was already
     * online before this call, using initiallyOnline, and carries a numeric code chosen per
     * outcome.
     */
    fun authenticate(
        credentials: Credentials,
        progress: (String) -> Unit,
        initiallyOnline: Boolean
    ): LoginOutcome {
        progress("第 2/3 步：正在探测校园网认证门户")
        val localPortal = if (boundAddress != null) listOf(boundAddress) else emptyList()
        // distinct() stops the bound address from being probed twice when it is already one of the
        // known portal hosts.
        val portalHosts = (CampusHelper.portalHosts() + localPortal).distinct()
        val portalProbes = portalHosts.map { "http://$it/" }
        val probes = portalProbes + CampusHelper.probeUrls()
        // There is one thread per probe, so all probes run at once and none waits in a queue.
        val executor = Executors.newFixedThreadPool(probes.size)
        val discovered: Challenge? = try {
            val completionService = ExecutorCompletionService<Pair<String, HttpReply>>(executor)
            probes.forEach { probe ->
                completionService.submit {
                    // A failed probe still yields a reply, with status 0 and an empty body, so the
                    // collecting loop counts it instead of losing it.
                    runCatching { probe to sendRequest(probe, timeout = 1500) }
                        .getOrElse { probe to HttpReply(0, "", "", emptyList()) }
                }
            }

            // The whole collection phase shares a single 4-second budget, measured from here; each
            // probe also has its own 1.5-second connect and read timeout.
            val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(4)
            var discoveredChallenge: Challenge? = null
            var redirectFailed = false
            var networkReachable = false
            // Each iteration takes the next finished probe. Here return@repeat acts as continue,
            // so once a challenge is found or the deadline passes, the remaining iterations do
            // nothing.
            repeat(probes.size) {
                if (discoveredChallenge != null) return@repeat
                val remaining = deadline - System.nanoTime()
                if (remaining <= 0L) return@repeat
                val future = completionService.poll(remaining, TimeUnit.NANOSECONDS)
                    ?: return@repeat
                val (url, reply) = runCatching { future.get() }
                    .getOrElse { return@repeat }

                val headerChallenge = parseLoginUrl(reply.location)
                val bodyChallenge = parseLoginUrl(reply.body)
                val isPortalProbe = runCatching { URL(url).host in portalHosts }.getOrDefault(false)
                // The three fixed URLs each have their own success test. Any other URL, including
                // the portal probes, counts as reachable only with status 204 and a body that does
                // not look like a portal page.
                val looksReachable = when (url) {
                    "http://www.msftconnecttest.com/connecttest.txt" ->
                        reply.status == 200 && reply.body.trim() == "Microsoft Connect Test"

                    "http://connect.rom.miui.com/generate_204" ->
                        reply.status == 204

                    "http://www.baidu.com/" ->
                        reply.status == 200 && !isPortalPage(reply.body) && reply.body.contains("百度一下，你就知道")

                    else -> reply.status == 204 && !isPortalPage(reply.body)
                }
                when {
                    // A challenge from the Location header wins over one found in the body. The
                    // reply's cookies are attached so later requests keep the portal session.
                    headerChallenge != null -> {
                        discoveredChallenge = headerChallenge.withCookies(reply.cookies)
                    }

                    bodyChallenge != null -> {
                        discoveredChallenge = bodyChallenge.withCookies(reply.cookies)
                    }

                    else -> {
                        if (isPortalProbe && reply.status in 300..399) {
                            // 门户探针收到重定向：跟随重定向以获取门户返回的认证参数
                            val followed = followRedirects(url, reply)
                            if (followed != null) {
                                discoveredChallenge = followed
                                return@repeat
                            }
                            // If a redirect from even one portal probe cannot be followed, the
                            // final decision becomes UNDETERMINED, even when other probes reached
                            // the internet.
                            redirectFailed = true
                        }
                        if (looksReachable) networkReachable = true
                    }
                }
            }
            // 外网探针可达且门户重定向没有跟随失败时视为已在线；否则无法判断认证状态
            when {
                discoveredChallenge != null -> discoveredChallenge
                // null means online without a login: some probe looked reachable and no portal
                // redirect failed.
                networkReachable && !redirectFailed -> null
                else -> UNDETERMINED
            }
        } catch (e: Exception) {
            // Any exception during collection, such as an interrupted poll, is treated as
            // undetermined rather than being thrown.
            UNDETERMINED
        } finally {
            // shutdownNow interrupts probes that are still running, so this method does not wait
            // for slow hosts after deciding.
            executor.shutdownNow()
        }

        if (discovered == null) {
            // An already-online network is reported as success, but the credentials were never
            // checked.
            return if (initiallyOnline) {
                progress("第 3/3 步：当前网络已在线，门户不要求登录")
                LoginOutcome("网络已可用；但这台手机本来就已在线，你填的账号这次没有被验证", true, 122)
            } else {
                progress("第 3/3 步：认证门户未要求登录，正在整理结果")
                LoginOutcome("网络已认证", false, 250)
            }
        }
        // These read the fields before the sentinel check. UNDETERMINED has empty fields, so
        // nothing here depends on them.
        val query = discovered.query
        val base = discovered.base
        if (discovered == UNDETERMINED) {
            return LoginOutcome("暂时无法判断认证状态，将稍后重试", false, 252)
        }

        // 先访问门户首页，合并其返回的 Cookie 后再提交登录
        val homepage = "$base/eportal/index.jsp?$query"
        val endpoint = "$base/eportal/InterFace.do?method=login"
        // The homepage's cookies are merged with the discovered ones. If this request fails, the
        // login is sent with no cookies at all.
        val cookies = try {
            (discovered.cookies + sendRequest(homepage, cookies = discovered.cookies, timeout = 6000).cookies).distinct()
        } catch (e: Exception) {
            emptyList()
        }
        // A LinkedHashMap keeps the form fields in this exact order in the encoded body. The empty
        // fields are still sent as empty values.
        val fields = linkedMapOf(
            "userId" to credentials.userId,
            "password" to credentials.password,
            "service" to credentials.service,
            "queryString" to query,
            "operatorPwd" to "",
            "operatorUserId" to "",
            "validcode" to "",
            "passwordEncrypt" to ""
        )
        progress("第 3/3 步：发现待认证状态，正在提交校园网认证")
        // Network errors from this request are not caught here and reach the caller.
        val response = sendRequest(endpoint, "POST", fields, homepage, cookies, timeout = 15_000)
        val result = runCatching { JSONObject(response.body) }.getOrNull()
        // Lowercasing lets "SUCCESS" or "Fail" match. A body that is not JSON, or has no result,
        // falls to the retry branch.
        val resultState = result?.optString("result")?.lowercase()
        return when (resultState) {
            "success" ->
                LoginOutcome("校园网登录成功", false, 250)

            "fail" -> {
                // result is non-null here, because resultState was derived from it. The message is
                // cut to 80 characters, and a blank one gets a default hint.
                val reason = result!!.optString("message")
                    .take(80)
                    .ifBlank { "请检查账号、密码和运营商" }
                val lowered = reason.lowercase()
                // Keyword matching on the server message detects the per-account device limit.
                // Lowercasing only affects the ASCII phrase "limit users".
                val isDeviceLimit = lowered.contains("上限") ||
                    lowered.contains("设备数") ||
                    lowered.contains("终端数") ||
                    lowered.contains("limit users") ||
                    (lowered.contains("超出") && (lowered.contains("设备") || lowered.contains("终端")))
                if (isDeviceLimit) {
                    // 设备数已达上限：若外网探针可达则视为已在线，否则稍后重试
                    val alreadyOnline = CampusHelper.probeUrls().any { url ->
                        runCatching {
                            val reply = sendRequest(url, timeout = 4000)
                            when (url) {
                                "http://www.msftconnecttest.com/connecttest.txt" ->
                                    reply.status == 200 && reply.body.trim() == "Microsoft Connect Test"

                                "http://connect.rom.miui.com/generate_204" ->
                                    reply.status == 204

                                "http://www.baidu.com/" ->
                                    reply.status == 200 && !isPortalPage(reply.body) && reply.body.contains("百度一下，你就知道")

                                else -> reply.status == 204 && !isPortalPage(reply.body)
                            }
                        }.getOrDefault(false)
                    }
                    if (alreadyOnline) {
                        progress("第 3/3 步：探测确认网络已可用，跳过重复认证")
                        LoginOutcome("网络已可用（设备已在线，已跳过重复认证）", false, 250)
                    } else {
                        LoginOutcome("设备数已满：同一账号在线设备已达学校上限，稍后自动重试", false, 246)
                    }
                } else {
                    // Messages that mention a user check error or a password are given a different
                    // outcome code from other failures.
                    val isCredentialError = reason.lowercase().let {
                        it.contains("user check err") || it.contains("password") ||
                            it.contains("passwd") || it.contains("密码")
                    }
                    val lead = if (isCredentialError)
                        "登录失败：$reason" else "登录失败：$reason"
                    LoginOutcome(lead, false, if (isCredentialError) 158 else 190)
                }
            }

            else ->
                LoginOutcome("认证网关没有返回有效结果，将稍后重试", false, 252)
        }
    }

    /** 探针返回 3xx 时在同一主机内最多跟随 4 次，直到拿到门户给出的认证参数 */
    fun followRedirects(startUrl: String, initial: HttpReply): Challenge? {
        // Follows a redirect chain for up to 4 hops. It returns null on a blank Location, on a
        // malformed URL, on a hop to another host, or on a failed request. Only the previous
        // reply's cookies are sent on each hop. For example, a chain a→b→c→d→e on one host stops
        // after the fourth fetch without looking at e.
        var currentUrl = runCatching { URL(startUrl) }.getOrElse { return null }
        var reply = initial
        repeat(4) {
            val location = reply.location
            if (location.isBlank()) return null
            // Location is resolved against the current URL, so relative redirects like
            // /eportal/... work.
            val next = runCatching { URL(currentUrl, location) }.getOrElse { return null }
            // 仅跟随同一主机的重定向
            if (next.host != currentUrl.host) return null
            reply = runCatching { sendRequest(next.toString(), cookies = reply.cookies, timeout = 3000) }
                .getOrElse { return null }
            val fromHeader = parseLoginUrl(reply.location)
            val fromBody = parseLoginUrl(reply.body)
            when {
                fromHeader != null -> return fromHeader.withCookies(reply.cookies)
                fromBody != null -> return fromBody.withCookies(reply.cookies)
            }
            currentUrl = next
        }
        return null
    }

    /**
     * Sends one request over the bound network and never follows redirects. It returns status,
     * Location, body and cookie pairs. Any I/O error propagates to the caller.
     */
    fun sendRequest(
        url: String,
        method: String = "GET",
        fields: LinkedHashMap<String, String>? = null,
        referer: String? = null,
        cookies: List<String> = emptyList(),
        timeout: Int
    ): HttpReply {
        // Opening through the Network object pins the traffic to that interface. NO_PROXY keeps
        // any system proxy out of the path.
        val connection = network.openConnection(URL(url), Proxy.NO_PROXY) as HttpURLConnection
        // Redirects are left to the caller, so the 3xx status and Location header can be inspected
        // for portal parameters.
        connection.instanceFollowRedirects = false
        connection.requestMethod = method
        connection.connectTimeout = timeout
        connection.readTimeout = timeout
        connection.useCaches = false
        connection.setRequestProperty("User-Agent", USER_AGENT)
        connection.setRequestProperty("Accept", "*/*")
        referer?.let { connection.setRequestProperty("Referer", it) }
        if (cookies.isNotEmpty()) {
            connection.setRequestProperty("Cookie", cookies.joinToString("; "))
        }
        try {
            if (fields != null) {
                val form = fields.entries.joinToString("&") { (key, value) ->
                    "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
                }
                val bytes = form.toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                // A fixed length sends the exact Content-Length and avoids buffering or chunking
                // the body.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { output -> output.write(bytes) }
            }
            // Reading responseCode sends the request. Error statuses have their body on
            // errorStream, which may be null, and that gives an empty body.
            val status = connection.responseCode
            // 响应体最多读取 1 MiB
            val body = (if (status >= 400) connection.errorStream else connection.inputStream)?.use { stream ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(4096)
                var total = 0
                while (total < 1 shl 20) {
                    // The read size is clamped so the total never passes 1 MiB (1,048,576 bytes).
                    // For example, after 1,046,528 bytes the next read asks for at most 2,048.
                    val read = stream.read(buffer, 0, minOf(buffer.size, (1 shl 20) - total))
                    if (read <= 0) break
                    output.write(buffer, 0, read)
                    total += read
                }
                output.toString(Charsets.UTF_8.name())
            }.orEmpty()
            val location = connection.getHeaderField("Location").orEmpty()
            // Header names are compared ignoring case. The status line's null key fails the match.
            // Each cookie is cut to its name=value part, before the first ';'.
            val responseCookies = connection.headerFields.entries.firstOrNull {
                it.key.equals("Set-Cookie", ignoreCase = true)
            }?.value.orEmpty()
                .map { it.substringBefore(';') }
                .filter { it.isNotBlank() }
            return HttpReply(status, location, body, responseCookies)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * UNDETERMINED is a sentinel challenge with empty base, query and cookies. authenticate
     * compares against it to choose the "retry later" outcome.
     */
    companion object {
        // 无法判断认证状态时使用的占位结果
        @JvmField
        val UNDETERMINED = Challenge("", "", emptyList())

        @JvmField
        val PROBE_URLS = listOf(
            "http://www.msftconnecttest.com/connecttest.txt",
            "http://connect.rom.miui.com/generate_204",
            "http://www.baidu.com/"
        )

        private const val USER_AGENT = "Mozilla/5.0 (Linux; Android) YZU-AutoLogin/1.0"

        /**
         * The match is case-insensitive and can hit anywhere in the body, including inside scripts
         * or links.
         */
        @JvmStatic
        fun isPortalPage(body: String): Boolean =
            body.contains(Regex("""(?i)eportal|yzu\.edu\.cn|srun_portal|ac_id="""))

        /** 从 Location 或页面内容中提取门户地址和 queryString；若带 service= 参数则先对其解码 */
        @JvmStatic
        fun parseLoginUrl(raw: String?): Challenge? {
            // When a service= parameter is present, the whole text is replaced by its decoded
            // value, and the portal URL is then searched for inside it. If decoding fails, the raw
            // value is used. The base is the scheme and host, with a trailing slash trimmed. The
            // query is everything after the first '?' up to a quote, angle bracket or whitespace.
            if (raw.isNullOrBlank()) return null
            var text: String = raw
            Regex("""(?i)[?&]service=([^&\"'<>\s]+)""").find(text)?.let { match ->
                val service = match.groupValues[1]
                text = runCatching { URLDecoder.decode(service, "UTF-8") }.getOrDefault(service)
            }
            val match = Regex("""(?i)(https?://[^/?\"'<>\s]+)/eportal/[^?\"'<>\s]*\?([^\"'<>\s]+)""").find(text)
                ?: return null
            return Challenge(match.groupValues[1].trimEnd('/'), match.groupValues[2], emptyList())
        }
    }
}
