/*
 * Reacts to the auto-login switch. Turning it on with no saved credentials is reverted and a toast
 * is shown. Otherwise the new state is stored, the caption and screen are refreshed, and a toast
 * confirms the change.
 */
package app.ui

import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.solvizo.autologin.MainActivity
import kotlin.jvm.internal.Ref

/** 自动登录开关监听：未保存账号密码时拒绝开启，否则切换自动登录并刷新界面。 */
internal class AutoLoginSwitchListener(
    private val suppressFlag: Ref.BooleanRef,
    private val activity: MainActivity,
    private val toggle: Switch,
    private val container: LinearLayout,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, on: Boolean) {
        if (suppressFlag.element) {
            return
        }
        if (on && activity.loadCredentials() == null) {
            // Setting isChecked calls this listener again; raising the flag around that call makes
            // the nested call return at once.
            suppressFlag.element = true
            toggle.isChecked = false
            suppressFlag.element = false
            activity.showToast("请先填写并保存账号和密码")
            return
        }
        if (on) {
            val mode = activity.getSharedPreferences("settings", 0)
                .getString("auto_mode", "eco") ?: "eco"
            // Only "fast" mode asks for notification permission; a missing setting counts as
            // "eco".
            if (mode == "fast") {
                activity.requestNotificationPermission()
            }
        }
        CampusHelper.setAutoLoginEnabled(activity, on)
        (container.getChildAt(1) as TextView).text = if (on) {
            "连上校园网就自动认证"
        } else {
            "现在是关的，掉线后不会自己救回来"
        }
        activity.refreshUi()
        activity.refreshTips(true)
        activity.showToast(if (on) "自动登录已开启" else "自动登录已关闭")
    }
}
