/*
 * Sends one statistics POST and records a local marker only when the upload succeeds. Kind 0 posts
 * to the feature endpoint and, on success, stores the day under "day:" plus the feature. Any other
 * kind posts to the usage endpoint and stores the feature value under "usage_stamp". Both branches
 * build a UTF-8 JSON body, write it, read the status code and always disconnect.
 */
package app.ui

import android.content.SharedPreferences

/** 功能使用上报（kind 0）或按天使用上报（其他 kind），上报成功后写入本地标记。 */
class StatsUploader(
    private val preferences: SharedPreferences,
    private val feature: String,
    private val day: String,
    private val installId: String,
    private val versionCode: Long,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (kind == 0) {
            // runCatching turns any failure, such as a timeout or an unreachable server, into
            // false, so a failed upload leaves the preferences untouched.
            val ok = runCatching {
                val body = org.json.JSONObject()
                    .put("installId", installId).put("day", day)
                    .put("feature", feature).put("versionCode", versionCode).put("channel", "formal")
                    .toString().toByteArray(Charsets.UTF_8)
                val conn = (java.net.URL(CampusHelper.resolveServerBase() + "/api/app/feature").openConnection() as java.net.HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 6000
                    readTimeout = 6000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                try {
                    conn.outputStream.use { stream -> stream.write(body) }
                    // Only status 200 counts as success; any other 2xx code is treated as a
                    // failure.
                    conn.responseCode == 200
                } finally {
                    conn.disconnect()
                }
            }.getOrDefault(false)
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            if (ok) preferences.edit().putString("day:" + feature, day).apply()
        } else {
            val ok = runCatching {
                val payload = org.json.JSONObject()
                    .put("installId", day).put("day", installId)
                    .put("versionCode", versionCode).put("channel", "formal")
                    .toString().toByteArray(Charsets.UTF_8)
                val conn = (java.net.URL(CampusHelper.resolveServerBase() + "/api/app/usage").openConnection() as java.net.HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 6000
                    readTimeout = 6000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                try {
                    conn.outputStream.use { stream -> stream.write(payload) }
                    conn.responseCode == 200
                } finally {
                    conn.disconnect()
                }
            }.getOrDefault(false)
            if (ok) preferences.edit().putString("usage_stamp", feature).apply()
        }
    }
}
