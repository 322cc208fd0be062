/*
 * Cleans up after a dialog closes, with index choosing which owner it serves. Index 0 treats owner
 * as a MainActivity and payload as an Announcement: it clears the activity's currentDialog, records
 * the announcement id in preferences and then shows any pending ReleaseInfo. Any other index treats
 * owner as a ClipboardPanel and payload as a UserTodo, removes the dialog from the panel's list
 * and schedules a clipboard check once no dialog remains.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solvizo.autologin.MainActivity;
import kotlin.collections.CollectionsKt;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int index;
    public final KeyEvent.Callback owner;
    public final Dialog dialog;
    public final Object payload;

    public DialogDismissHandler(KeyEvent.Callback owner, Dialog dialog, Object payload, int index) {
        this.index = index;
        this.owner = owner;
        this.dialog = dialog;
        this.payload = payload;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (index) {
            case 0:
            {
                MainActivity activity = (MainActivity) owner;
                Announcement announcement = (Announcement) payload;
                // This is an identity check, so a newer dialog already set as active is left in
                // place.
                if (activity.currentDialog == dialog) {
                    activity.currentDialog = null;
                }
                activity.getPrefs().edit().putLong("last_announcement_id_v1", announcement.id).apply();
                ReleaseInfo update = activity.pendingUpdate;
                if (update != null) {
                    // The field is nulled before showUpdateDialog runs, so a later dismissal does
                    // not show the same update again.
                    activity.pendingUpdate = null;
                    activity.showUpdateDialog(update);
                }
                return;
            }
            default:
            {
                ClipboardPanel panel = (ClipboardPanel) owner;
                UserTodo todo = (UserTodo) payload;
                panel.dialogs.remove(dialog);
                panel.activeDialog = (Dialog) CollectionsKt.lastOrNull(panel.dialogs);
                if (todo == null) {
                    panel.pruneHandled();
                }
                if (panel.activeDialog == null) {
                    ClipboardPanel.scheduleClipboardCheck(panel);
                }
                return;
            }
        }
    }
}
