/*
 * Turns an integer action code into one of MainActivity's UI operations, so one function-object
 * class can serve wherever a no-argument callback is needed. Most codes forward to a single
 * activity method. A few build whole screens: the device-limit help sheet, the background-recovery
 * sheet, the widget guide, the reminder lead-time picker, the feedback dialog and, for any
 * unlisted code, the tutorial. Sheets create further instances of this class or of sibling
 * listener classes for their buttons, so one invocation can lead to another. Views built here
 * share mutable Ref holders with those listeners.
 */
package app.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.PowerManager
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.solvizo.autologin.MainActivity
import java.security.KeyStore
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/** Callbacks of [MainActivity]; [action] selects which one runs. */
class AccountClearAction(private val activity: MainActivity, private val action: Int) : () -> Unit {

    /**
     * Runs once per call, and every branch returns Unit. Nothing is cached, so invoking the same
     * instance again rebuilds any sheet or dialog from scratch. Codes that are not listed fall to
     * the else branch, which shows the tutorial rather than failing.
     */
    override fun invoke() {
        when (action) {
            0 -> {
                // Code 0 wipes the saved account. Auto login is switched off first. The credential
                // preferences are then cleared with a synchronous commit, so the clear is written
                // before the key below is removed, and only after that are the form and page
                // reset.
                CampusHelper.setAutoLoginEnabled(activity, false)
                activity.credentialsStore.prefs.edit().clear().commit()
                // Drop the key that encrypted the stored account
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                // The Android key store has to be loaded, here with a null parameter, before
                // aliases can be queried. The containment check skips deletion when no key was
                // ever created.
                keyStore.load(null)
                if (keyStore.containsAlias("yzu-campus-account-v1")) {
                    keyStore.deleteEntry("yzu-campus-account-v1")
                }
                // The form is emptied and editingAccount is lowered before showPage and refreshUi run,
                // so both of those calls see the no-account state.
                activity.accountInput.text.clear()
                activity.passwordInput.text.clear()
                activity.editingAccount = false
                activity.showPage(0, true)
                activity.refreshUi()
                activity.showToast("本机账号已清除，可以重新填写")
                return Unit
            }
            1 -> {
                // Codes 1, 6 and 25 all start the campus connection. Codes 7, 9, 12 and 20 all
                // open the Wi-Fi settings. Several numbers therefore lead to identical behaviour.
                activity.connectCampus()
                return Unit
            }
            2 -> {
                activity.openAppSettings()
                return Unit
            }
            3 -> {
                // Codes 3, 15, 16 and 19 make the same status call with a checking message. The
                // trailing arguments are passed through unchanged.
                MainActivity.startCampusLogin(activity, "正在检查校园网连接…", null, false, 28)
                return Unit
            }
            4 -> {
                // Codes 4, 5 and 11 all open diagnostics.
                activity.showDiagnostics()
                return Unit
            }
            5 -> {
                activity.showDiagnostics()
                return Unit
            }
            6 -> {
                activity.connectCampus()
                return Unit
            }
            7 -> {
                activity.openWifiSettings()
                return Unit
            }
            8 -> {
                // Codes 8 and 10 both call connectWifi.
                activity.connectWifi()
                return Unit
            }
            9 -> {
                activity.openWifiSettings()
                return Unit
            }
            10 -> {
                activity.connectWifi()
                return Unit
            }
            11 -> {
                activity.showDiagnostics()
                return Unit
            }
            12 -> {
                activity.openWifiSettings()
                return Unit
            }
            13 -> {
                // Code 13 builds a help page about the per-account device limit. It has two
                // wrapped text blocks in a vertical layout, shown inside a bottom sheet.
                val page = LinearLayout(activity)
                page.setOrientation(1)
                page.setPadding(
                    activity.dpToPx(16),
                    activity.dpToPx(8),
                    activity.dpToPx(16),
                    activity.dpToPx(12)
                )
                val statusText = activity.createTextView("学校限制同一账号同时在线 3 台设备。超出后新设备登录会提示“设备数已满”。遇到这种情况：打开下面的自助服务页 → 找到“在线设备/我的设备” → 把不用的旧设备下线，再回来点「检查网络」即可。", 11.5f, -11377797, false)
                // Both texts use the same extra line spacing, two dp plus a 1.25 multiplier, so
                // they read as one block. The second text also gets top padding to separate it
                // from the first.
                statusText.setLineSpacing(activity.dpToPx(2).toFloat(), 1.25f)
                page.addView(statusText)
                val apText = activity.createTextView("提示：宿舍的路由器/电脑也常占一个名额；被挤下线时优先检查它们。", 11.5f, -6657505, false)
                apText.setLineSpacing(activity.dpToPx(2).toFloat(), 1.25f)
                apText.setPadding(0, activity.dpToPx(8), 0, 0)
                page.addView(apText)
                // The sheet's two buttons are new instances of this class. Code 14 opens the
                // self-service page and code 15 re-runs the connection check, so pressing either
                // button re-enters invoke with a different code.
                MainActivity.createBottomSheet(activity, "设备管理", "校园网设备数限制的处理办法", page, "打开自助服务页", AccountClearAction(activity, 14), "重新认证", AccountClearAction(activity, 15))
                return Unit
            }
            14 -> {
                // Code 14 opens the self-service page in a browser. The intent is started inside
                // runCatching, so a missing browser or any other exception from startActivity
                // becomes a toast that repeats the address instead of escaping the callback.
                runCatching {
                    val url = "http://10.245.1.113:8080/selfservice/"
                    activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    Unit
                }.onFailure {
                    activity.showToast("无法打开浏览器：http://10.245.1.113:8080/selfservice/")
                }
                return Unit
            }
            15 -> {
                MainActivity.startCampusLogin(activity, "正在检查校园网连接…", null, false, 28)
                return Unit
            }
            16 -> {
                MainActivity.startCampusLogin(activity, "正在检查校园网连接…", null, false, 28)
                return Unit
            }
            17 -> {
                // Code 17 builds the background-recovery sheet from three values. It reads
                // auto_enabled from getPrefs, auto_mode from the separate settings file, and the
                // battery-optimisation state from the system.
                val autoEnabled = activity.getPrefs().getBoolean("auto_enabled", false)
                // A missing or null mode falls back to eco. Every value other than exactly eco is
                // treated as the fast, always-running mode below.
                val mode = activity.getSharedPreferences("settings", 0).getString("auto_mode", "eco") ?: "eco"
                val ecoMode = mode == "eco"
                // If the power service lookup or the query throws, the result defaults to true.
                // The battery row then shows the not-restricted wording and colours.
                val ignoringBatteryOptimization = runCatching {
                    val pm = activity.getSystemService("power") as PowerManager
                    pm.isIgnoringBatteryOptimizations(activity.packageName)
                }.getOrDefault(true)
                // The option cards and the battery row need the sheet, but the sheet can only be
                // created once the page holding them is complete. This holder is therefore passed
                // down empty and filled at the end, so it holds a Dialog only after
                // createBottomSheet has returned.
                val sheetRef = Ref.ObjectRef<Dialog>()
                val page = LinearLayout(activity)
                page.setOrientation(1)
                page.setPadding(0, activity.dpToPx(4), 0, 0)
                val autoBox = LinearLayout(activity)
                autoBox.setOrientation(0)
                autoBox.setGravity(16)
                autoBox.setPadding(
                    activity.dpToPx(13),
                    activity.dpToPx(11),
                    activity.dpToPx(11),
                    activity.dpToPx(11)
                )
                val autoBoxBg = GradientDrawable()
                autoBoxBg.setCornerRadius(activity.dpToPx(14).toFloat())
                autoBoxBg.setColor(1728053247)
                autoBoxBg.setStroke(activity.dpToPx(1), -419430401)
                autoBox.setBackground(autoBoxBg)
                val autoText = LinearLayout(activity)
                autoText.setOrientation(1)
                autoText.setPadding(0, 0, activity.dpToPx(8), 0)
                autoText.addView(activity.createTextView("自动登录", 13.0f, MainActivity.primaryTextColor, true))
                // The hint text and its colour both follow autoEnabled as read when the sheet
                // opens. For example, with auto login off, the hint warns that drops will not be
                // recovered.
                val autoHint = activity.createTextView(
                    if (autoEnabled) {
                        "连上校园网就自动认证"
                    } else {
                        "现在是关的，掉线后不会自己救回来"
                    },
                    11.0f,
                    if (autoEnabled) -8614749 else -3919814,
                    false
                )
                autoHint.setPadding(0, activity.dpToPx(3), 0, 0)
                autoText.addView(autoHint)
                autoBox.addView(autoText, LinearLayout.LayoutParams(0, -2, 1.0f))
                // A fresh boolean holder, starting false, is handed to the switch listener
                // together with the activity, the switch and its text column.
                val switchFlag = Ref.BooleanRef()
                val autoToggle = activity.createSwitch(autoEnabled)
                autoToggle.setOnCheckedChangeListener(
                    AutoLoginSwitchListener(switchFlag, activity, autoToggle, autoText)
                )
                autoBox.addView(autoToggle, LinearLayout.LayoutParams(-2, -2))
                page.addView(autoBox, LinearLayout.LayoutParams(-1, -2))
                // The first card is selected when the mode is not eco. Its warning line appears
                // only in that case and only when notification permission is missing; otherwise
                // null is passed. Its action is ActivityCallback with code 4.
                MainActivity.addOptionCard(
                    activity,
                    page,
                    sheetRef,
                    "快速恢复",
                    "需要常驻后台：通知栏会一直挂一条「扬小智已在后台守护校园网」，App 退到后台也盯着 Wi-Fi，掉线几秒到两分钟就能救回来。这条通知不能划——划掉系统就会收走后台权限。",
                    !ecoMode,
                    false,
                    "需常驻后台",
                    if (!ecoMode && !activity.hasNotificationPermission()) {
                        "通知权限没开，这条常驻通知发不出来 · 点这里去开"
                    } else {
                        null
                    },
                    MainScreenAction(activity, 4)
                )
                // The eco card is selected exactly when the first card is not, so one of the two
                // is always marked. It carries no badge, warning or extra action.
                MainActivity.addOptionCard(
                    activity,
                    page,
                    sheetRef,
                    "省电模式",
                    "不常驻后台：通知栏干干净净，系统约每 15 分钟补查一次；被校园网单独下线时可能慢一点。",
                    ecoMode,
                    true,
                    null,
                    null,
                    null
                )
                // The battery row is clickable and routes through MainActionClickListener with
                // code 3 and the sheet holder, so a click can reach the sheet that is created at
                // the end.
                val batteryBox = LinearLayout(activity)
                batteryBox.setOrientation(0)
                batteryBox.setGravity(16)
                batteryBox.setPadding(
                    activity.dpToPx(13),
                    activity.dpToPx(11),
                    activity.dpToPx(13),
                    activity.dpToPx(11)
                )
                val batteryBg = GradientDrawable()
                batteryBg.setCornerRadius(activity.dpToPx(14).toFloat())
                // Fill, stroke, label and text colour all switch together on
                // ignoringBatteryOptimization, giving a positive version and a warning version of
                // the same row.
                batteryBg.setColor(if (ignoringBatteryOptimization) 521320833 else 788513899)
                batteryBg.setStroke(activity.dpToPx(1), if (ignoringBatteryOptimization) 856865153 else 1728035138)
                batteryBox.setBackground(batteryBg)
                batteryBox.setClickable(true)
                batteryBox.setOnClickListener(MainActionClickListener(3, sheetRef, activity))
                batteryBox.setOnTouchListener(TouchFeedbackListener(0))
                val batteryText = activity.createTextView(
                    if (ignoringBatteryOptimization) {
                        "电池优化：已关闭限制，后台不会被掐"
                    } else {
                        "电池优化：还开着，掉线后可能救不回来"
                    },
                    11.5f,
                    if (ignoringBatteryOptimization) -15889821 else -7579128,
                    true
                )
                // Zero width with weight 1 lets the label take all the space left after the fixed
                // 12 dp arrow.
                batteryBox.addView(batteryText, LinearLayout.LayoutParams(0, -2, 1.0f))
                val batteryArrow = GlyphView(activity, 7)
                batteryArrow.setTint(-5654840)
                batteryBox.addView(
                    batteryArrow,
                    LinearLayout.LayoutParams(activity.dpToPx(12), activity.dpToPx(12))
                )
                val batteryLayout = LinearLayout.LayoutParams(-1, -2)
                batteryLayout.topMargin = activity.dpToPx(12)
                page.addView(batteryBox, batteryLayout)
                // Only now is the holder filled; anything reading sheetRef.element before this
                // assignment would see null. The sheet has a single acknowledgement button and no
                // secondary action.
                sheetRef.element = MainActivity.createBottomSheet(
                    activity,
                    "后台自动恢复",
                    "掉线后由谁盯着、多久救回来，就看这里",
                    page,
                    "知道了",
                    null,
                    null,
                    null
                )
                return Unit
            }
            18 -> {
                // Code 18 shows the widget guide. It consists of a rounded panel of numbered
                // steps, a tip, and a bottom sheet whose second button is ActivityCallback with
                // code 3.
                val page = LinearLayout(activity)
                page.setOrientation(1)
                val pageBg = GradientDrawable()
                pageBg.setCornerRadius(activity.dpToPx(16).toFloat())
                pageBg.setColor(-1929379841)
                pageBg.setStroke(activity.dpToPx(1), -419430401)
                page.setBackground(pageBg)
                page.setPadding(
                    activity.dpToPx(14),
                    activity.dpToPx(12),
                    activity.dpToPx(14),
                    activity.dpToPx(12)
                )
                var stepIndex = 0
                // stepIndex is incremented before use, so the six steps are numbered 1 to 6 in
                // list order.
                for (step in listOf("回到手机桌面，长按空白处", "点「小组件 / 微件 / Widget」", "找到「扬小智」，共四个尺寸可选", "状态条 / 状态卡：只看网络，点一下立即认证", "网络 + 待办（2×2 / 2×1）：上面看网络，下面两条待办，点待办直接进待办页", "拖到桌面即可，想要哪个加哪个")) {
                    stepIndex++
                    val stepRow = LinearLayout(activity)
                    stepRow.setOrientation(0)
                    stepRow.setGravity(16)
                    stepRow.setPadding(0, activity.dpToPx(5), 0, activity.dpToPx(5))
                    stepRow.setLayoutParams(LinearLayout.LayoutParams(-1, -2))
                    // Each number sits in a fixed 18 dp square with a rounded background, and the
                    // step text takes the remaining width through its zero width and weight 1.
                    val numText = activity.createTextView(stepIndex.toString(), 10.0f, -14721064, true)
                    numText.setGravity(17)
                    numText.setBackground(activity.makeRoundedBox(523140086, 99, null))
                    stepRow.addView(numText, LinearLayout.LayoutParams(activity.dpToPx(18), activity.dpToPx(18)))
                    val stepText = activity.createTextView(step, 11.5f, -12430484, false)
                    stepText.setPadding(activity.dpToPx(9), 0, 0, 0)
                    stepText.setLineSpacing(activity.dpToPx(2).toFloat(), 1.3f)
                    stepRow.addView(stepText, LinearLayout.LayoutParams(0, -2, 1.0f))
                    page.addView(stepRow)
                }
                val tipText = activity.createTextView("组件需要先在系统 Wi-Fi 中连上校园网；点按后会立即检查并认证。未保存账号时会带你去配置。", 10.5f, -8614749, false)
                tipText.setPadding(0, activity.dpToPx(10), 0, 0)
                tipText.setLineSpacing(activity.dpToPx(2).toFloat(), 1.35f)
                page.addView(tipText, LinearLayout.LayoutParams(-1, -2))
                MainActivity.createBottomSheet(activity, "添加桌面小组件", "把认证状态放到桌面，一眼就能看到", page, "知道了", null, "切换样式", MainScreenAction(activity, 3))
                return Unit
            }
            19 -> {
                MainActivity.startCampusLogin(activity, "正在检查校园网连接…", null, false, 28)
                return Unit
            }
            20 -> {
                activity.openWifiSettings()
                return Unit
            }
            21 -> {
                // Code 21 calls trackCourseView and code 22 calls startBackgroundWork, each
                // without arguments.
                activity.trackCourseView()
                return Unit
            }
            22 -> {
                activity.startBackgroundWork()
                return Unit
            }
            23 -> {
                // Code 23 clears dirty and the shared autoVerifyDone flag before calling
                // finishAffinity, so both are already reset when this activity and the ones below
                // it in the task close.
                activity.dirty = false
                CampusHelper.autoVerifyDone = false
                activity.finishAffinity()
                return Unit
            }
            24 -> {
                // Code 24 switches to page 1, and code 27 calls checkSettings with true.
                activity.showPage(1, true)
                return Unit
            }
            25 -> {
                activity.connectCampus()
                return Unit
            }
            26 -> {
                // Code 26 builds a custom dialog for the default reminder lead time. The saved
                // value in minutes is split across day, hour and minute pickers, and a preview
                // shows the chosen span. Six preset tabs jump to common values, and the confirm
                // button hands the result on with onReset.
                val currentMin = ReminderPrefs.getDefaultLeadMinutes(activity)
                // MainCallback with code 3 is given to the confirm listener; this branch
                // never calls it directly.
                val onReset = MainCallback(activity, 3)
                val dialog = Dialog(activity)
                // The window feature is requested at this point because requestWindowFeature has
                // to come before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val card = LinearLayout(activity)
                card.setOrientation(1)
                card.setBackground(activity.makeRoundedBox(-1, 26, null))
                card.setPadding(
                    activity.dpToPx(20),
                    activity.dpToPx(18),
                    activity.dpToPx(20),
                    activity.dpToPx(16)
                )
                val header = LinearLayout(activity)
                header.setOrientation(0)
                header.setGravity(16)
                header.addView(
                    activity.createTextView("默认提前多久", 16.0f, MainActivity.primaryTextColor, true),
                    LinearLayout.LayoutParams(0, -2, 1.0f)
                )
                // The close button dismisses through DismissClickListener with code 1. It sits in
                // a fixed 26 dp square at the end of the header.
                val closeBtn = activity.createTextView("✕", 12.0f, -9732973, true)
                closeBtn.setGravity(17)
                closeBtn.setBackground(activity.makeRoundedBox(-1182982, 99, null))
                closeBtn.setClickable(true)
                closeBtn.setOnClickListener(DismissClickListener(dialog, 1))
                closeBtn.setOnTouchListener(TouchFeedbackListener(0))
                header.addView(closeBtn, LinearLayout.LayoutParams(activity.dpToPx(26), activity.dpToPx(26)))
                card.addView(header, LinearLayout.LayoutParams(-1, -2))
                val previewBox = LinearLayout(activity)
                previewBox.setOrientation(0)
                previewBox.setGravity(80)
                // Both preview labels start empty. updateReminderText fills them once all the
                // pickers exist, near the end of this branch.
                val previewMain = activity.createTextView("", 26.0f, MainActivity.primaryTextColor, true)
                val previewTotal = activity.createTextView("", 11.5f, MainActivity.secondaryTextColor, true)
                previewBox.addView(previewMain, LinearLayout.LayoutParams(0, -2, 1.0f))
                previewBox.addView(previewTotal, LinearLayout.LayoutParams(-2, -2))
                val previewLayout = LinearLayout.LayoutParams(-1, -2)
                previewLayout.topMargin = activity.dpToPx(12)
                card.addView(previewBox, previewLayout)
                // At most seven days, in minutes
                val initMinutes = currentMin.coerceIn(0, 10080)
                // The clamped value is split with integer arithmetic: days = value / 1440, hours =
                // value % 1440 / 60, minutes = value % 60. For 1530 minutes that gives 1 day, 1
                // hour and 30 minutes. Clamping to 10080 keeps the day index within the eight
                // entries 0 to 7. At the cap, hours and minutes are both 0, and negative values
                // become 0.
                val dayPicker = MainActivity.createNumberPicker(activity, Array(8) { it.toString() }, initMinutes / 1440, false)
                // Hour and minute labels are zero-padded to two digits, so those wheels read 00 to
                // 23 and 00 to 59. The day wheel is not padded.
                val hourPicker = MainActivity.createNumberPicker(activity, Array(24) { String.format("%02d", it) }, initMinutes % 1440 / 60, true)
                val minutePicker = MainActivity.createNumberPicker(activity, Array(60) { String.format("%02d", it) }, initMinutes % 60, true)
                val pickerRow = LinearLayout(activity)
                pickerRow.setOrientation(0)
                pickerRow.setGravity(16)
                pickerRow.addView(MainActivity.createPickerRow(activity, dayPicker, "天"), LinearLayout.LayoutParams(0, -1, 1.0f))
                pickerRow.addView(MainActivity.createPickerRow(activity, hourPicker, "时"), LinearLayout.LayoutParams(0, -1, 1.0f))
                pickerRow.addView(MainActivity.createPickerRow(activity, minutePicker, "分"), LinearLayout.LayoutParams(0, -1, 1.0f))
                val pickerShell = LinearLayout(activity)
                pickerShell.setOrientation(1)
                pickerShell.setBackground(activity.makeRoundedBox(-657154, 22, null))
                pickerShell.setPadding(activity.dpToPx(10), activity.dpToPx(5), activity.dpToPx(10), activity.dpToPx(5))
                val pickerFrame = FrameLayout(activity)
                // A rounded strip 36 dp tall is added to the frame first, as the selection band.
                // The picker row is added second, so it is drawn on top of the band.
                val selectBg = View(activity)
                selectBg.setBackground(activity.makeRoundedBox(-2496769, 13, null))
                val selectLayout = FrameLayout.LayoutParams(-1, activity.dpToPx(36), 16)
                selectLayout.leftMargin = activity.dpToPx(2)
                selectLayout.rightMargin = activity.dpToPx(2)
                pickerFrame.addView(selectBg, selectLayout)
                pickerFrame.addView(pickerRow, FrameLayout.LayoutParams(-1, -1))
                pickerShell.addView(pickerFrame, LinearLayout.LayoutParams(-1, activity.dpToPx(132)))
                val pickerLayout = LinearLayout.LayoutParams(-1, -2)
                pickerLayout.topMargin = activity.dpToPx(12)
                card.addView(pickerShell, pickerLayout)
                // These holders are shared between the picker listener and every preset listener.
                // They are the list of tab views, the index of the highlighted tab (-1 for none),
                // and a flag that starts false.
                val tabButtons = ArrayList<View>()
                val activeTab = Ref.IntRef()
                activeTab.element = -1
                val userEdited = Ref.BooleanRef()
                // One listener instance serves all three pickers, so a change on any wheel goes
                // through the same code with the same shared holders and preview labels.
                val pickerListener = PickerChangeListener(userEdited, activeTab, tabButtons, activity, previewMain, previewTotal, dayPicker, hourPicker, minutePicker)
                dayPicker.setOnValueChangedListener(pickerListener)
                hourPicker.setOnValueChangedListener(pickerListener)
                minutePicker.setOnValueChangedListener(pickerListener)
                val tabRow = LinearLayout(activity)
                tabRow.setOrientation(0)
                tabRow.setGravity(16)
                // The six presets are in minutes. A tab starts highlighted only if its value
                // exactly equals the clamped saved value. For 30 that is index 3, while a saved
                // value such as 45 highlights none and activeTab stays -1.
                for ((index, preset) in listOf(
                    Pair("准时", 0),
                    Pair("5 分钟", 5),
                    Pair("10 分钟", 10),
                    Pair("30 分钟", 30),
                    Pair("1 小时", 60),
                    Pair("1 天", 1440)
                ).withIndex()) {
                    val presetLabel = preset.first
                    val presetMin = preset.second
                    val presetButton = activity.createTextView(presetLabel, 11.0f, -14272945, true)
                    presetButton.setGravity(17)
                    activity.styleTab(presetButton, presetMin == initMinutes)
                    if (presetMin == initMinutes) {
                        activeTab.element = index
                    }
                    presetButton.setClickable(true)
                    // Each preset listener gets its own minutes and index plus all the shared
                    // holders. Buttons are added to tabButtons in index order, which keeps each
                    // button's list position equal to its index.
                    presetButton.setOnClickListener(
                        TimePresetClickListener(
                            userEdited, dayPicker, presetMin, hourPicker, minutePicker,
                            activeTab, index, tabButtons, presetButton, activity, previewMain, previewTotal
                        )
                    )
                    presetButton.setOnTouchListener(TouchFeedbackListener(0))
                    tabButtons.add(presetButton)
                    val presetLayout = LinearLayout.LayoutParams(0, activity.dpToPx(30), 1.0f)
                    // Every tab except the sixth (index 5) gets a 5 dp right gap, so spacing
                    // appears only between tabs.
                    presetLayout.rightMargin = if (index < 5) activity.dpToPx(5) else 0
                    tabRow.addView(presetButton, presetLayout)
                }
                val tabLayout = LinearLayout.LayoutParams(-1, -2)
                tabLayout.topMargin = activity.dpToPx(11)
                card.addView(tabRow, tabLayout)
                val saveBtn = activity.createTextView("就用这个", 14.0f, -1, true)
                saveBtn.setGravity(17)
                saveBtn.setBackground(
                    GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        intArrayOf(-11888897, -14918442)
                    ).apply { setCornerRadius(activity.dpToPx(99).toFloat()) }
                )
                saveBtn.setClickable(true)
                // Confirmation goes through TimePickerConfirmListener, which receives the dialog,
                // onReset and the three pickers. Nothing in this branch saves the value itself.
                saveBtn.setOnClickListener(
                    TimePickerConfirmListener(saveBtn, dialog, onReset, dayPicker, hourPicker, minutePicker)
                )
                saveBtn.setOnTouchListener(TouchFeedbackListener(0))
                val saveLayout = LinearLayout.LayoutParams(-1, activity.dpToPx(44))
                saveLayout.topMargin = activity.dpToPx(14)
                card.addView(saveBtn, saveLayout)
                // This is called once, after all the pickers are built, so the preview shows the
                // starting value before any listener fires.
                MainActivity.updateReminderText(previewMain, previewTotal, dayPicker, hourPicker, minutePicker)
                dialog.setContentView(card)
                // Window settings are applied after setContentView and only if the dialog has a
                // window. The width is 90 percent of the screen width (for example, 1080 px gives
                // 972 px), and the height wraps the card.
                dialog.window?.let { window ->
                    window.setBackgroundDrawable(ColorDrawable(0))
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    window.setDimAmount(0.42f)
                    window.setGravity(17)
                    window.setLayout((activity.resources.displayMetrics.widthPixels * 0.9f).toInt(), -2)
                }
                dialog.show()
                return Unit
            }
            27 -> {
                activity.checkSettings(true)
                return Unit
            }
            28 -> {
                // Code 28 opens the feedback screen only while the activity is neither finishing
                // nor destroyed; otherwise it returns without building anything.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val dialog = Dialog(activity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    // Touches outside the dialog do not cancel it. The header button dismisses it
                    // through DismissClickListener with code 0.
                    dialog.setCanceledOnTouchOutside(false)
                    val header = LinearLayout(activity)
                    header.setOrientation(0)
                    header.setGravity(16)
                    header.setPadding(
                        activity.dpToPx(14),
                        activity.dpToPx(16),
                        activity.dpToPx(18),
                        activity.dpToPx(14)
                    )
                    header.setBackground(ColorDrawable(-1))
                    val closeBtn = TextView(activity)
                    closeBtn.text = "×"
                    closeBtn.textSize = 22.0f
                    closeBtn.setTextColor(-11377797)
                    closeBtn.setPadding(activity.dpToPx(6), 0, activity.dpToPx(12), 0)
                    closeBtn.setOnClickListener(DismissClickListener(dialog, 0))
                    header.addView(closeBtn, LinearLayout.LayoutParams(-2, -2))
                    val titleText = LinearLayout(activity)
                    titleText.setOrientation(1)
                    val title = activity.createTextView("问题反馈", 17.0f, MainActivity.primaryTextColor, true)
                    titleText.addView(title)
                    titleText.addView(
                        activity.createTextView("你的建议会直接到作者手里", 11.5f, -8614749, false).apply {
                            setPadding(0, activity.dpToPx(3), 0, 0)
                        }
                    )
                    header.addView(titleText, LinearLayout.LayoutParams(0, -2, 1.0f))
                    // list is the container for feedback entries. It is created first so the
                    // refresh button, the write button and loadFeedback can all receive the same
                    // instance.
                    val list = LinearLayout(activity)
                    list.setOrientation(1)
                    val listColumn = LinearLayout(activity).also { column ->
                        column.setOrientation(1)
                        // Views inside the column are built from column.context, which is the
                        // activity that created the column.
                        val replyCard = LinearLayout(column.context)
                        replyCard.setOrientation(0)
                        replyCard.setGravity(16)
                        replyCard.setBackground(activity.makeRoundedBox(-1, 14, -1643017))
                        replyCard.setPadding(
                            activity.dpToPx(12),
                            activity.dpToPx(11),
                            activity.dpToPx(12),
                            activity.dpToPx(11)
                        )
                        val replyIconBg = FrameLayout(column.context).apply {
                            setBackground(activity.makeRoundedBox(321937146, 9, null))
                            addView(
                                GlyphView(column.context, 16).apply { setTint(-13607174) },
                                FrameLayout.LayoutParams(activity.dpToPx(16), activity.dpToPx(16), 17)
                            )
                        }
                        replyCard.addView(
                            replyIconBg,
                            LinearLayout.LayoutParams(activity.dpToPx(30), activity.dpToPx(30))
                        )
                        val replyText = activity.createTextView("通常 1–2 天回复\n有回复会在这里提醒你", 11.5f, -11377797, false).apply {
                            setPadding(activity.dpToPx(10), 0, 0, 0)
                            setLineSpacing(activity.dpToPx(2).toFloat(), 1.3f)
                        }
                        replyCard.addView(replyText, LinearLayout.LayoutParams(0, -2, 1.0f))
                        column.addView(replyCard)
                        column.addView(
                            activity.createTextView("最近反馈", 12.5f, MainActivity.primaryTextColor, true).apply {
                                // The layout params are built and assigned inside apply, so the
                                // heading already carries its margins when the column adds it.
                                LinearLayout.LayoutParams(-1, -2).also {
                                    it.topMargin = activity.dpToPx(18)
                                    it.bottomMargin = activity.dpToPx(8)
                                    layoutParams = it
                                }
                            }
                        )
                        column.addView(list)
                    }
                    // The refresh and write buttons both use FeedbackClickListener with the shared
                    // list, distinguished by codes 0 and 1.
                    val refreshBtn = activity.createTextView("刷新 ›", 12.0f, -14128937, true).apply {
                        setGravity(17)
                        setPadding(0, activity.dpToPx(14), 0, activity.dpToPx(4))
                        setOnClickListener(FeedbackClickListener(activity, list, 0))
                    }
                    listColumn.addView(refreshBtn, LinearLayout.LayoutParams(-1, -2))
                    // The scroll view holds the whole column, so the reply card, heading, list and
                    // refresh button scroll together while the header and the write button stay
                    // fixed.
                    val scrollBox = ScrollView(activity)
                    scrollBox.setPadding(
                        activity.dpToPx(16),
                        activity.dpToPx(14),
                        activity.dpToPx(16),
                        activity.dpToPx(10)
                    )
                    scrollBox.addView(listColumn)
                    val root = LinearLayout(activity)
                    root.setOrientation(1)
                    root.setBackground(ColorDrawable(-657413))
                    root.addView(header)
                    // Zero height with weight 1 gives the scroll area all the height left between
                    // the header and the 52 dp write button.
                    root.addView(scrollBox, LinearLayout.LayoutParams(-1, 0, 1.0f))
                    val writeBtn = TextView(root.context).apply {
                        text = "＋  写一条新的"
                        textSize = 13.5f
                        setTypeface(Typeface.DEFAULT_BOLD)
                        setGravity(17)
                        setTextColor(-14721064)
                        setBackground(ColorDrawable(-1))
                        setOnClickListener(FeedbackClickListener(activity, list, 1))
                    }
                    root.addView(writeBtn, LinearLayout.LayoutParams(-1, activity.dpToPx(52)))
                    dialog.setContentView(root)
                    // The window fills the screen, takes the root's background colour, and clears
                    // the same flag that the lead-time dialog adds.
                    dialog.window?.let { window ->
                        window.setBackgroundDrawable(ColorDrawable(-657413))
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        window.setLayout(-1, -1)
                    }
                    // The dialog is stored on the activity and given DismissHandler with code 0,
                    // both before show, so they are in place by the first dismissal.
                    activity.currentDialog = dialog
                    dialog.setOnDismissListener(DismissHandler(activity, dialog, 0))
                    dialog.show()
                    // loadFeedback runs after show, on the list container that is already inside
                    // the visible dialog.
                    activity.loadFeedback(list)
                    return Unit
                }
                return Unit
            }
            else -> {
                // Any other code shows the tutorial: four tip sections on a rounded panel inside a
                // bottom sheet. Only the first section is passed true as its last argument.
                val page = LinearLayout(activity)
                page.setOrientation(1)
                val pageBg = GradientDrawable()
                pageBg.setCornerRadius(activity.dpToPx(16).toFloat())
                pageBg.setColor(-1929379841)
                pageBg.setStroke(activity.dpToPx(1), -419430401)
                page.setBackground(pageBg)
                page.setPadding(
                    activity.dpToPx(14),
                    activity.dpToPx(6),
                    activity.dpToPx(14),
                    activity.dpToPx(12)
                )
                MainActivity.addTipSection(
                    page,
                    activity,
                    "第一次使用",
                    listOf(
                        "打开「设置」页，填写学号和校园网密码（运营商一般选「学校互联网服务」），点「保存配置」。",
                        "首次保存后会询问是否开启自动登录，选「立即开启」即可，以后连上校园网自动认证。",
                        "回到手机 Wi-Fi 列表连接 YZU-WLAN，回首页点「检查网络」，看到绿色「已认证」就成功了。"
                    ),
                    true
                )
                MainActivity.addTipSection(
                    page,
                    activity,
                    "掉线 / 上不了网怎么办",
                    listOf(
                        "正常情况下会自动恢复，不用管它。",
                        "点桌面小组件，或回首页点「检查网络」，几秒内会有结果。",
                        "失败时留意通知栏的「掉线提醒」，点「立即重试」不用打开软件。",
                        "如果提示密码错误，说明校园网密码改过了，去「设置」重新保存一次。"
                    ),
                    false
                )
                MainActivity.addTipSection(
                    page,
                    activity,
                    "桌面小组件",
                    listOf(
                        "「设置 → 桌面小组件」选一款样式，按引导添加到桌面。",
                        "以后在桌面点一下组件，就能立即检查并修复认证，不用打开软件。",
                        "组件超过 30 分钟没有核实过会显示「需要验证一下」，点一下即恢复。"
                    ),
                    false
                )
                MainActivity.addTipSection(
                    page,
                    activity,
                    "常见问题",
                    listOf(
                        "手机重启后不用打开软件，后台任务会自动恢复认证。",
                        "从最近任务里划掉不影响；只有系统里「强行停止」才会全停。",
                        "用流量或热点时不会认证，只有连上校园网 Wi-Fi 才会。",
                        "认证记录只保存在本机，账号密码加密存放，不会上传。"
                    ),
                    false
                )
                // This sheet has only its acknowledgement button; both secondary slots are null.
                MainActivity.createBottomSheet(activity, "使用教程", "按顺序做一遍，以后基本不用再管", page, "知道了", null, null, null)
                return Unit
            }
        }
    }
}
