/*
 * The retry button of the sync sheet (kind 0, VerifySheet): the sheet closes and its onConfirm
 * receives the step that failed, so the timetable view can run the sync again.
 */
package app.ui;

import android.view.View;

public final class SyncRetryClickListener implements View.OnClickListener {
    public final int kind;
    public final VerifySheet sheet;

    public SyncRetryClickListener(int kind, VerifySheet sheet) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        int failed = 0;
        for (int i = 0; i < sheet.states.length; i++) {
            if (sheet.states[i] == 3) {
                failed = i;
                break;
            }
        }
        sheet.onConfirm.invoke(failed);
        sheet.dismiss(false);
    }
}
