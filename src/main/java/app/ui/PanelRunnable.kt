/*
 * Runs one of five panel actions when posted: refreshing widgets, running the pending undo,
 * hiding the undo bar while dropping the undo action, rendering, or showing the keyboard.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Posted UI actions for the clipboard panel, selected by [action]. */
class PanelRunnable(
    val host: ClipboardPanel, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> CampusHelper.refreshAllWidgets(host.context)
            1 -> host.undoOnce?.get()
            2 -> { host.undoBar.visibility = View.GONE; host.undoAction = null }
            // Rendering is skipped if the panel has detached by the time this action runs.
            3 -> if (host.isAttachedToWindow) host.render()
            else -> (host.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(host.inputField, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
