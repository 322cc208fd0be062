/*
 * Clears an owner's reference to a dialog once that dialog is dismissed. Kind picks the owner and
 * the field: 0 and 1 cast target to MainActivity, and any other value casts it to TimetableView.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solvizo.autologin.MainActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final KeyEvent.Callback target;
    public final Dialog dialog;
    public final int kind;

    public DismissHandler(KeyEvent.Callback target, Dialog dialog, int kind) {
        this.target = target;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                MainActivity main = (MainActivity) target;
                // The identity check stops an older dialog's dismissal from clearing a newer
                // dialog already stored in the field.
                if (main.currentDialog == dialog) {
                    main.currentDialog = null;
                }
                return;
            }
            case 1: {
                MainActivity main = (MainActivity) target;
                if (main.currentDialog == dialog) {
                    main.currentDialog = null;
                }
                // 对话框关闭后再显示排队中的公告
                Announcement ann = main.pendingAnnouncement;
                // The field is cleared before the call, so this path never shows the same queued
                // announcement twice.
                if (ann != null) {
                    main.pendingAnnouncement = null;
                    main.showAnnouncement(ann);
                }
                return;
            }
            default: {
                TimetableView timetable = (TimetableView) target;
                // All three sheet fields are cleared together, and only while this dialog is still
                // the current sheet.
                if (timetable.sheetDialog == dialog) {
                    timetable.sheetDialog = null;
                    timetable.sheetContent = null;
                    timetable.sheetListener = null;
                }
                return;
            }
        }
    }
}
