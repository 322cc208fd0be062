/*
 * Dismiss hook that keeps ClipboardPanel's dialog list in step. The closed dialog is removed,
 * activeDialog is reset from the remaining list through CollectionsKt.lastOrNull, and a clipboard check is
 * scheduled when that leaves no active dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

/**
 * 弹窗关闭时把它移出弹窗列表，并把最后一个仍打开的弹窗设为当前弹窗。
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Picks the branch: 0 also calls pruneHandled, while 1 and any other value behave the same.
     */
    public final int mode;
    public final ClipboardPanel owner;
    public final Dialog dialog;

    public DialogDismissListener(int mode, Dialog dialog, ClipboardPanel owner) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                owner.dialogs.remove(dialog);
                owner.activeDialog = (Dialog) CollectionsKt.lastOrNull(owner.dialogs);
                // Runs after activeDialog is reset and before the null test, so pruning sees the
                // list without the closed dialog.
                owner.pruneHandled();
                // The check is scheduled only when no active dialog remains.
                if (owner.activeDialog == null) {
                    ClipboardPanel.scheduleClipboardCheck(owner);
                    break;
                }
                break;
            case 1:
                owner.dialogs.remove(dialog);
                owner.activeDialog = (Dialog) CollectionsKt.lastOrNull(owner.dialogs);
                if (owner.activeDialog == null) {
                    ClipboardPanel.scheduleClipboardCheck(owner);
                    break;
                }
                break;
            default:
                ArrayList dialogs = owner.dialogs;
                dialogs.remove(this.dialog);
                owner.activeDialog = (Dialog) CollectionsKt.lastOrNull(dialogs);
                if (owner.activeDialog == null) {
                    ClipboardPanel.scheduleClipboardCheck(owner);
                    break;
                }
                break;
        }
    }
}
