/*
 * Runs one of several small UI jobs chosen by the integer kind, and reads target, payload and flag
 * differently for each kind. Kind 0 applies a timetable fetch result to a TimetableView. Kind 1
 * gathers settings diagnostics as symbol-prefixed text lines, then posts a kind-3 instance of this
 * class to the UI thread. Kind 2 sets a reachability label. Any other kind renders the collected
 * lines into the status pill, the summary text and, when flag is set, a bottom sheet. The casts in
 * each branch hold only when the kind matches the objects passed in.
 */
package app.ui

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.PowerManager
import android.widget.LinearLayout
import android.widget.TextView
import com.solvizo.autologin.LoginMonitorService
import com.solvizo.autologin.MainActivity
import util.Strings.newLinearLayout as createLinearLayout
import util.lacksLoginWorkTag
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import java.util.concurrent.TimeUnit

/**
 * The constructor is private so callers must go through the typed constructors below. flag means
 * something different per kind: the stage match in kind 0, whether to open the sheet in kinds 1
 * and 3, and reachability in kind 2.
 */
class SettingsCheckTask private constructor(
    private val kind: Int,
    private val target: Any?,
    private val payload: Any?,
    private val flag: Boolean
) : Runnable {

    /**
     * For kind 1, target is any Context and payload is the MainActivity. For kind 2 and above,
     * target must itself be the MainActivity and payload a TextView or the line list, or the casts
     * in run() throw ClassCastException.
     */
    constructor(target: Context, payload: Any?, flag: Boolean, kind: Int) : this(kind, target, payload, flag)

    /**
     * Fixes kind 0. flag records whether the view was at stage 1 when the fetch was posted.
     */
    constructor(view: TimetableView, flag: Boolean, state: CampusHelper) : this(0, view, state, flag)

    override fun run() {
        when (kind) {
            0 -> run { val view = target as TimetableView; val state = payload as CampusHelper
                // fetchStarted is cleared before the stage check, so even a result that is then
                // discarded frees the view for another fetch.
                view.fetchStarted = false
                // Only apply when the view's stage still matches the stage this task was posted for
                if ((view.stage == 1) == flag) {
                    // On NeedLogin or FailedResult, an empty table is applied only when nothing is
                    // shown yet and saved custom courses exist. Any table already shown is left as
                    // is, and other state types fall through with no effect.
                    when (state) {
                        is CachedCourseSource -> view.applyTable(state.table)
                        is NeedLogin -> { if (view.table == null && CampusHelper.loadCustomCourses(view.context).isNotEmpty()) view.applyTable(view.buildEmptyTable()) }
                        is FailedResult -> { if (view.table == null && CampusHelper.loadCustomCourses(view.context).isNotEmpty()) view.applyTable(view.buildEmptyTable()) }
                    }
                } }
            1 -> run { val context = target as Context; val activity = payload as MainActivity
        val lines = ArrayList<String>()
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val autoEnabled = prefs.getBoolean("auto_enabled", false)
        val mode = prefs.getString("auto_mode", "eco") ?: "eco"
        val eco = mode == "eco"
        // runCatching separates a failed decryption (an exception) from an absent account (null),
        // so each case gets its own line.
        val credentialResult = runCatching { LocalStore(context, 1).loadAccount() }
        val credentials = credentialResult.getOrNull()

        if (credentialResult.isFailure) {
            lines += "✗ 账号密码无法解密；请重新保存配置。"
        } else if (credentials == null) {
            lines += "✗ 尚未保存校园网账号和密码。"
        } else {
            lines += "✓ 本机加密账号可正常读取（不会显示密码）。"
        }

        if (autoEnabled) {
            lines += "✓ 自动登录开关已开启。"
        } else {
            lines += "✗ 自动登录开关已关闭。"
        }

        if (eco) {
            lines += "✓ 当前模式：省电（不常驻；后台检查至少约 15 分钟一次，可能延后）。"
        } else {
            lines += "✓ 当前模式：快速恢复（需要常驻通知）。"
        }

        if (autoEnabled) {
            // The blocking get waits up to eight seconds. A timeout or any failure becomes an
            // empty list, which is then reported as not registered.
            val workInfos = runCatching {
                WorkManager.getInstance(context)
                    .getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED))
                    .get(8, TimeUnit.SECONDS)
            }.getOrNull().orEmpty()
            // Any active work whose tags do not satisfy lacksLoginWorkTag counts as the periodic job.
            val hasPeriodicWork = workInfos.any { info ->
                !lacksLoginWorkTag(info.tags)
            }
            lines += if (hasPeriodicWork) {
                "✓ Android 定时补查任务已登记。"
            } else {
                "✗ Android 定时补查任务未登记；请关闭再开启自动登录。"
            }

            // If the service lookup throws, the service is treated as not running.
            val serviceRunning = runCatching {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                manager.getRunningServices(Int.MAX_VALUE).any { info ->
                    info.service.className == LoginMonitorService::class.java.name
                }
            }.getOrDefault(false)
            // The expected result flips with the mode: eco mode flags a running service as a
            // problem, while fast mode flags a missing one.
            if (eco) {
                lines += if (serviceRunning) "✗ 省电模式下仍发现常驻服务。" else "✓ 没有运行常驻后台服务。"
            } else {
                lines += if (serviceRunning) {
                    "✓ 快速恢复后台服务正在运行。"
                } else {
                    "✗ 快速恢复后台服务未运行；请重新开启自动登录。"
                }
                // Before Android 13 there is no runtime notification permission, so the check
                // counts as granted.
                val hasNotificationPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                lines += if (hasNotificationPermission) {
                    "✓ 后台通知权限已允许。"
                } else {
                    "✗ 通知权限未允许；请开启通知权限以便显示守护状态。"
                }
            }
        } else {
            lines += "ℹ 自动登录关闭时，不安排后台检查任务。"
        }

        lines += if (!CampusHelper.alertsEnabled(context)) {
            "ℹ 掉线提醒已关闭；被下线时不会推送通知。"
        } else if (CampusHelper.canPostNotifications(context)) {
            "✓ 掉线提醒已开启。"
        } else {
            "✗ 掉线提醒需要通知权限；请到系统设置允许「扬小智」发通知。"
        }

        lines += if (CampusHelper.findWifiNetwork(context) != null) {
            "✓ 当前已连接 Wi-Fi。"
        } else {
            "ℹ 当前没有 Wi-Fi；自动登录会等连接 Wi-Fi 后再检查。"
        }

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val batteryOptimizationIgnored = powerManager.isIgnoringBatteryOptimizations(activity.packageName)
        // No battery line is added while auto login is off. The exact wording of the ✗ line is
        // matched again when building the sheet's action button.
        if (autoEnabled && !batteryOptimizationIgnored) {
            lines += "✗ 电池优化尚未关闭，系统可能延迟后台恢复；点下方「打开后台运行设置」查看电池用量并允许后台运行。"
        } else if (autoEnabled) {
            lines += "✓ 电池优化已豁免，系统较少限制后台恢复。"
        }

        val appPrefs = context.applicationContext.getSharedPreferences("status", Context.MODE_PRIVATE)
        // A status entry appears only if a message was saved; its time defaults to 0 when missing.
        val status = appPrefs.getString("message", null)?.let {
            it to appPrefs.getLong("time", 0L)
        }
        status?.let { (message, time) ->
            lines += "ℹ 最近一次认证记录（${MainActivity.formatTimestamp(time)}）：$message"
        }

            // The results go to the UI thread as kind 3 with the same flag. Everything above runs
            // on whichever thread invoked run().
            activity.runOnUiThread(SettingsCheckTask(activity, lines, flag, 3))
    }
            2 -> run { val activity = target as MainActivity; val view = payload as TextView
                // A label update for an activity that is finishing or destroyed is dropped.
                if (activity.isFinishing || activity.isDestroyed) return@run
                view.text = if (flag) "可连通" else "暂无应答"
                view.setTextColor(if (flag) 0xFF12805A.toInt() else 0xFFB4421C.toInt()) }
            else -> run { val activity = target as MainActivity; val lines = payload as ArrayList<String>
        val accentText = MainActivity.primaryTextColor
        // This return leaves run() entirely, so nothing is rendered once the activity is going
        // away.
        if (activity.isFinishing || activity.isDestroyed) return
        // ✗ and ! lines count as problems, ✓ lines as fine, and ℹ lines as neither. For example,
        // six ✓, two ✗ and one ℹ give a pill reading two items pending, with the warning color and
        // box.
        val bad = lines.count { it.startsWith("✗") || it.startsWith("!") }
        val good = lines.count { it.startsWith("✓") }
        activity.settingsCheckPill.text = if (bad == 0) "$good 项正常" else "$bad 项待处理"
        activity.settingsCheckPill.setTextColor(if (bad == 0) accentText else 0xFF8C5A08.toInt())
        activity.settingsCheckPill.background = if (bad == 0) {
            activity.makeRoundedBox(0x2412B981, 99, 0x3312B981)
        } else {
            activity.makeRoundedBox(0x28F0A32B, 99, 0x3DF0A32B)
        }
        activity.settingsCheckSummary.text = if (bad == 0) "权限与后台配置均正常" else "有 $bad 项待处理 · 点开查看"

            if (flag) {
            val body = createLinearLayout(activity, LinearLayout.VERTICAL).apply {
                    background = GradientDrawable().apply {
                        cornerRadius = activity.dpToPx(16).toFloat(); setColor(0x8CFFFFFF.toInt()); setStroke(activity.dpToPx(1), 0xE6FFFFFF.toInt())
                    }
                    setPadding(activity.dpToPx(13), activity.dpToPx(9), activity.dpToPx(13), activity.dpToPx(9))
                }
                for (line in lines) {
                    // The first character is the symbol and the rest, trimmed, is the message. ℹ
                    // is drawn as a dot, and an unknown symbol takes MainActivity.primaryTextColor.
                    val symbol = line.take(1)
                    val msg = line.drop(1).trim()
                    val color = when (symbol) {
                        "✓" -> accentText
                        "✗" -> 0xFFC4303A.toInt()
                        "!" -> 0xFF8C5A08.toInt()
                        else -> MainActivity.primaryTextColor
                    }
                    val row = createLinearLayout(activity, LinearLayout.HORIZONTAL).apply {
                        setPadding(0, activity.dpToPx(7), 0, activity.dpToPx(7))
                    }
                    row.addView(activity.createTextView(if (symbol == "ℹ") "·" else symbol, 12f, color, true),
                        LinearLayout.LayoutParams(activity.dpToPx(15), LinearLayout.LayoutParams.WRAP_CONTENT))
                    row.addView(activity.createTextView(msg, 11.5f, 0xFF42536C.toInt(), false).apply { setLineSpacing(activity.dpToPx(2).toFloat(), 1.3f) },
                        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                    body.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                }
            // This recounts problem lines exactly as bad does, to pick the sheet's title and
            // subtitle.
            val bad2 = lines.count { it.startsWith("✗") || it.startsWith("!") }
            // The action button and its ActivityTask appear only when the battery-optimization
            // line is present. The match is by text, so it depends on the wording added earlier
            // staying the same.
            MainActivity.createBottomSheet(activity,
                if (bad2 == 0) "设置检查通过" else "设置需要处理",
                if (bad2 == 0) "关键项目均正常" else "有 $bad2 项需要处理",
                body, "知道了", null,
                if (lines.any { it.contains("电池优化尚未关闭") }) "打开后台运行设置" else null,
                if (lines.any { it.contains("电池优化尚未关闭") }) AccountClearAction(activity, 2) else null
            )
        } }
        }
    }
}
