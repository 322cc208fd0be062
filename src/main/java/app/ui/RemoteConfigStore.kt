/*
 * Holds feature switches and update settings downloaded from a server, keeps the raw JSON in
 * shared preferences and parses it into a RemoteConfig on demand. The config getter reads storage
 * only after init has set prefs; fetchConfig calls init itself when needed. fetchConfig downloads
 * and checks a body, stores it and replaces the in-memory cache. The getter serves that cache
 * until it is older than five minutes, then re-parses the stored JSON, falling back to
 * RemoteConfig() defaults when nothing is stored or prefs is null.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import org.json.JSONObject

object RemoteConfigStore {
    @Volatile var prefs: SharedPreferences? = null
    @Volatile var cache: RemoteConfig? = null
    @Volatile var cacheTime = 0L

    /**
     * Every parsed config starts from these values, and remote keys not listed here are ignored.
     */
    val defaultFeatures: Map<String, Boolean> = mapOf(
        "announcement" to true,
        "telemetry" to true,
        "selfUpdate" to true,
        "ugCourse" to true,
    )

    fun init(ctx: Context) {
        // The application context is used so that this singleton never holds on to an Activity.
        prefs = ctx.applicationContext.getSharedPreferences("yzu_remote_config", Context.MODE_PRIVATE)
    }

    val config: RemoteConfig
        get() {
            val now = System.currentTimeMillis()
            // The cached config is reused for up to five minutes before it is reloaded from the stored JSON
            cache?.takeIf { now - cacheTime < 300_000L }?.let { return it }
            // A missing or blank stored value is treated the same as no stored config.
            val raw = prefs?.getString("json", null)?.takeIf { !it.isNullOrBlank() }
            val parsed = if (raw != null) parseConfig(raw) else null
            // parseConfig never returns null, so the default here only applies when nothing was
            // stored.
            val result = parsed ?: RemoteConfig()
            cache = result
            cacheTime = now
            return result
        }

    @JvmStatic
    fun isFeatureEnabled(feature: String): Boolean {
        val cfg = config
        // Parsed configs contain every default key, so the true fallback only applies to names
        // outside defaultFeatures.
        return cfg.features[feature] as? Boolean ?: true
    }

    fun parseConfig(body: String): RemoteConfig {
        // Malformed JSON gives a default RemoteConfig instead of throwing.
        val json = runCatching { JSONObject(body) }.getOrNull() ?: return RemoteConfig()
        val features = mutableMapOf<String, Boolean>()
        features.putAll(defaultFeatures)
        val featuresJson = json.optJSONObject("features")
        if (featuresJson != null) {
            // Only features that are known by default can be switched remotely
            for (key in featuresJson.keys()) {
                if (key in features) {
                    // The current default is passed as the fallback, so a value that is not a
                    // boolean leaves the default in place.
                    features[key] = featuresJson.optBoolean(key, features[key]!!)
                }
            }
        }
        // Negative versions are clamped, so a minVersion of -3 becomes 0.
        val minVersionCode = run { val v = json.optInt("minVersion", 0); if (v >= 0) v else 0 }
        val forceUpdate = json.optBoolean("forceUpdate", false)
        // The notice is trimmed first and then cut to at most 200 characters.
        val notice = json.optString("notice", "")
            .trim()
            .take(200)
        // Defaults to 1200 ms and is clamped, so 9000 becomes 5000 and -5 becomes 0.
        val rateLimitJitterMs = json.optInt("rateLimitJitterMs", 1200)
            .coerceIn(0, 5000)
        return RemoteConfig(minVersionCode, forceUpdate, notice, rateLimitJitterMs, features)
    }

    fun fetchConfig(ctx: Context) {
        if (prefs == null) init(ctx)
        val base = CampusHelper.resolveServerBase()
        // The timestamp parameter makes every request URL distinct, which keeps intermediate
        // caches from answering.
        val url = "$base/api/app/config?channel=formal&_=${System.currentTimeMillis()}"
        val body: String? = runCatching {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 5000
                readTimeout = 8000
                useCaches = false
                // Redirects are not followed, so a 3xx answer is not 200 and produces no body.
                instanceFollowRedirects = false
            }
            try {
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    conn.inputStream.bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
                } else null
            } finally {
                conn.disconnect()
            }
        }.getOrNull()
        // Network errors and non-200 responses leave both the stored config and the cache
        // unchanged.
        if (body.isNullOrBlank()) return
        // Only bodies that look like a config document are accepted and stored
        if (!body.contains("\"features\"") || !body.contains("\"minVersion\"")) return
        val parsed = parseConfig(body)
        // The raw body is stored, not the parsed result, so the getter parses it again after the
        // cache expires.
        prefs?.edit()?.putString("json", body)?.putLong("at", System.currentTimeMillis())?.apply()
        cache = parsed
        // Resetting the time lets the getter serve this fresh result for the next five minutes.
        cacheTime = System.currentTimeMillis()
    }
}
