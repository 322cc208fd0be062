package app.ui

import android.content.Context
import android.os.Build
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.UUID

/**
 * 共享的小服务：反馈拉取/提交、时间范围文案、共享 SQLite 与保活计数。
 */
object AppServices {

    /**
     * Makes a blocking network call, so it cannot run on Android's main thread; the network call
     * throws if it does.
     */
    fun fetchFeedbacks(context: Context): ArrayList<FeedbackItem> {
        val app = context.applicationContext
        var clientId = app.applicationContext.getSharedPreferences("yzu_install_stats", Context.MODE_PRIVATE)
            .getString("install_id", null)
        if (clientId == null) {
            clientId = UUID.randomUUID().toString()
            app.applicationContext.getSharedPreferences("yzu_install_stats", Context.MODE_PRIVATE).edit()
                .putString("install_id", clientId).apply()
        }
        val url = URL(CampusHelper.resolveServerBase() + "/api/app/feedback/mine?clientId=" +
            URLEncoder.encode(clientId, "UTF-8"))
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000
            readTimeout = 8000
        }
        try {
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.let {
                InputStreamReader(it, Charsets.UTF_8).buffered().readText()
            }.orEmpty()
            // Only exactly 200 is parsed. An error body comes from errorStream, and when that
            // stream is null the text is empty.
            if (connection.responseCode == 200) {
                val items = org.json.JSONObject(text).optJSONArray("items") ?: org.json.JSONArray()
                val list = ArrayList<FeedbackItem>(items.length())
                for (index in 0 until items.length()) {
                    // A missing items array gives an empty list, and entries that are not objects
                    // are skipped.
                    val item = items.optJSONObject(index) ?: continue
                    list.add(FeedbackItem(item.optString("created"), item.optString("message"), item.optString("reply"), item.optString("repliedAt")))
                }
                return list
            }
            // If the body is not JSON, parsing throws and the HTTP-code fallback is used. JSON
            // without a message field gives an empty message.
            val message = runCatching { org.json.JSONObject(text).optString("message") }
                .getOrDefault("加载失败（HTTP " + connection.responseCode + "）")
            throw IllegalStateException(message)
        } finally {
            connection.disconnect()
        }
    }

    @JvmStatic
    fun submitFeedback(context: Context, message: String, contact: String) {
        val app = context.applicationContext
        val versionName = runCatching { app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: "" }.getOrDefault("")
        val body = org.json.JSONObject()
            .put("message", message.trim().toString())
            .put("contact", contact.trim().toString())
            .put("kind", "feedback")
            .put("versionName", versionName)
            .put("androidVersion", Build.VERSION.RELEASE ?: "")
            .put("deviceModel", (Build.MANUFACTURER + " " + Build.MODEL).take(80))
        val prefs = app.applicationContext.getSharedPreferences("yzu_install_stats", Context.MODE_PRIVATE)
        // Uses the same preference key as fetchFeedbacks, so both calls send the same clientId.
        body.put("clientId", prefs.getString("install_id", null) ?: run {
            val id = UUID.randomUUID().toString()
            prefs.edit().putString("install_id", id).apply()
            id
        })
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        val connection = (java.net.URL(CampusHelper.resolveServerBase() + "/api/app/feedback")
            .openConnection() as java.net.HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 8000
            readTimeout = 8000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        try {
            connection.outputStream.use { it.write(bytes) }
            val status = connection.responseCode
            val text = (if (status in 200..299) connection.inputStream else connection.errorStream)?.let {
                java.io.InputStreamReader(it, Charsets.UTF_8).buffered().readText()
            }.orEmpty()
            if (connection.responseCode != 200) {
                val serverMessage = runCatching { org.json.JSONObject(text).optString("message") }
                    .getOrDefault("提交失败（HTTP " + connection.responseCode + "）")
                throw IllegalStateException(serverMessage)
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Returns a prompt when start <= 0. All-day items show today, tomorrow or a month-and-day
     * date, adding the year only when it differs from the current one. Timed items show the start,
     * then the end: only the time when it falls on the same day, or a full day and time otherwise.
     * Example: start 09:00, end 10:30, now 09:30 gives a label ending "—10:30 · 进行中".
     */
    @JvmStatic
    fun formatTimeRange(start: Long, end: Long, allDay: Boolean): String {
        val now = System.currentTimeMillis()
        if (start <= 0L) {
            return "点这里选时间"
        }
        val zone = ZoneId.systemDefault()
        val startDay = Instant.ofEpochMilli(start).atZone(zone).toLocalDate()
        val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        val expired = if (startDay < today) " · 已过期" else ""
        if (allDay) {
            val day = when {
                startDay == today -> "今天"
                startDay == today.plusDays(1) -> "明天"
                else -> (if (startDay.year != today.year) {
                    startDay.year.toString() + " 年 "
                } else {
                    ""
                }) + startDay.monthValue + " 月 " + startDay.dayOfMonth + " 日"
            }
            return day + " · 全天" + expired
        }
        var text = DateTextFormatter.formatDayTime(start, now)
        // When end is missing or not after start, only the start is shown, marked expired once it
        // has passed.
        if (end <= start) {
            return text + if (start < now) " · 已过期" else ""
        }
        val endTime = Instant.ofEpochMilli(end).atZone(zone)
        text += "—" + if (endTime.toLocalDate() == startDay) {
            endTime.format(DateTimeFormatter.ofPattern("HH:mm"))
        } else {
            DateTextFormatter.formatDayTime(end, now)
        }
        return text + when {
            end <= now -> " · 已结束"
            start <= now -> " · 进行中"
            else -> ""
        }
    }

    /**
     * The unlocked read is the fast path; the second read inside the lock stops two threads from
     * each creating a helper.
     */
    fun getStateDatabase(context: Context): TodoDbHelper =
        TodoDbHelper.instance ?: synchronized(this) {
            TodoDbHelper.instance ?: TodoDbHelper(
                context.applicationContext.applicationContext, "yzu_state.db", null, 4, 0,
            ).also { TodoDbHelper.instance = it }
        }

    /** 按天累加保活次数，跨天时从 1 重新计数。 */
    @Synchronized
    fun recordKeepaliveToday(context: Context) {
        // If the stored day is today and the count is 3, it writes 4. A different or missing day
        // (default -1) writes 1. @Synchronized keeps calls in this process from losing increments.
        val prefs = context.getSharedPreferences("keepalive_stats", Context.MODE_PRIVATE)
        val day = java.time.LocalDate.now().toEpochDay()
        val count = if (prefs.getLong("day", -1L) == day) prefs.getInt("count", 0) else 0
        prefs.edit().putLong("day", day).putInt("count", count + 1).apply()
    }
}
