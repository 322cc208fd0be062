/*
 * Runs one of three delayed UI steps, chosen by mode. Mode 0 schedules a fetch-timeout task for a
 * TimetableView. Mode 1 finishes that view's sync dialog if its sync token still matches. Any
 * other mode caps a dialog window's height. The target is cast to the type the mode expects, so
 * mode and target must be paired correctly.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public final class DeferredAction implements Runnable {
    public final KeyEvent.Callback target;
    public final int value;
    public final int mode;

    public DeferredAction(KeyEvent.Callback target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    /**
     * Builds the mode 1 variant, in which value holds the sync token that is compared with the
     * view's syncToken when the action runs.
     */
    public DeferredAction(int value, TimetableView view) {
        this.mode = 1;
        this.value = value;
        this.target = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                TimetableView view = (TimetableView) target;
                int week = view.syncStep;
                // syncStep is read when the action runs, not when it is built, and is posted
                // together with value in a FetchTimeoutTask.
                view.post(new FetchTimeoutTask(value, view, week, 0));
                break;
            case 1:
                TimetableView timetable = (TimetableView) target;
                // If value no longer equals syncToken, this run does nothing, so only the action
                // for the current token can finish the dialog.
                if (value != timetable.syncToken) return;
                // The pending timeout is removed and the field is set to null, so the timeout
                // cannot fire after the sync has completed.
                DeferredAction pending = timetable.timeoutTask;
                if (pending != null) {
                    timetable.removeCallbacks(pending);
                }
                timetable.timeoutTask = null;
                // A cancelled sync leaves the dialog as it is; only a live sync marks item 3 done
                // and finishes it.
                if (timetable.syncCancelled) return;
                VerifySheet dialog = timetable.syncDialog;
                if (dialog != null) {
                    dialog.setItemDone(3);
                    dialog.finish();
                }
                break;
            default:
                Dialog shownDialog = (Dialog) target;
                Window window = shownDialog.getWindow();
                if (window == null) return;
                View decor = window.getDecorView();
                if (decor == null) return;
                // Caps the window at value pixels tall and full width, but
                // only when the decor is currently taller. Example: value 800 with a decor height
                // of 1200 sets the height to 800; with a decor height of 600, nothing changes.
                if (decor.getHeight() > value) {
                    Window resizedWindow = shownDialog.getWindow();
                    if (resizedWindow != null) {
                        resizedWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, value);
                    }
                }
                break;
        }
    }
}
