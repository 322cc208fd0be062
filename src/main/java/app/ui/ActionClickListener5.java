/*
 * One listener type serves several unrelated buttons. The action code picks a branch, and the two
 * Object fields are cast to whatever that branch expects, so a listener built with a mismatched
 * pair throws ClassCastException on click. The branches cover saving the timetable season, dialogs
 * that dismiss and then run a task, a background-download notice, rerunning a check, an expandable
 * section, and picking a date on the clipboard panel.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import java.time.LocalDate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Triple;
import kotlin.jvm.internal.Ref;

public final class ActionClickListener5 implements View.OnClickListener {
    public final int action;

    /**
     * Holds the first constructor argument; its actual type depends on the action code.
     */
    public final Object target;

    public final Object payload;

    public ActionClickListener5(int mode, Object target, Object payload) {
        this.action = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                TimetableView panel = (TimetableView) this.target;
                Triple choice = (Triple) this.payload;
                Context context = panel.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                int mode = ((Number) choice.getFirst()).intValue();
                int savedMode = 0;
                // Mode 0 is the private preferences mode.
                SharedPreferences prefs = context.getSharedPreferences("timetable_season", 0);
                // Only modes 1 and 2 are stored as given; any other value is saved as 0. Example:
                // a choice of 3 writes 0.
                if (mode == 1 || mode == 2) {
                    savedMode = mode;
                }
                // apply writes to disk asynchronously, but reads through the same
                // SharedPreferences see the new value at once, so refreshAll already picks it up.
                prefs.edit().putInt("mode", savedMode).apply();
                panel.dismissSheet();
                panel.refreshAll();
                break;
            }
            case 1: {
                Dialog shown = (Dialog) this.target;
                AccountClearAction task = (AccountClearAction) this.payload;
                // Dismissing first means the task runs with the dialog already gone.
                shown.dismiss();
                task.invoke();
                break;
            }

            case 2: {
                Dialog shown = (Dialog) this.target;
                MainActivity activity = (MainActivity) this.payload;
                // The toast appears only while the dialog is still showing, so a repeat click
                // after dismissal does nothing.
                if (shown.isShowing()) {
                    shown.dismiss();
                    activity.showToast("正在后台下载，完成后会提示安装");
                }
                break;
            }

            case 3: {
                Ref.ObjectRef dialogRef = (Ref.ObjectRef) this.target;
                MainActivity activity = (MainActivity) this.payload;
                Dialog shown = (Dialog) dialogRef.element;
                // The held dialog may be null; in that case only the check runs.
                if (shown != null) {
                    shown.dismiss();
                }

                activity.onCheckClick();
                break;
            }

            case 4: {
                Dialog shown = (Dialog) this.target;
                AccountClearAction task = (AccountClearAction) this.payload;
                shown.dismiss();
                // Unlike action 1, this branch clears CampusHelper.autoVerifyDone before running
                // the task.
                CampusHelper.autoVerifyDone = false;
                task.invoke();
                break;
            }

            case 5: {
                TextView body = (TextView) this.target;
                TextView arrow = (TextView) this.payload;
                boolean visible;
                // The arrow is turned 180 degrees while the body is shown and reset to 0 when it
                // is hidden.
                if (body.getVisibility() == View.VISIBLE) {
                    visible = true;
                } else {
                    visible = false;
                }

                if (!visible) {
                    body.setVisibility(View.VISIBLE);
                    arrow.setRotation(180.0F);
                } else {
                    body.setVisibility(View.GONE);
                    arrow.setRotation(0.0F);
                }
                break;
            }

            default: {
                ClipboardPanel panel = (ClipboardPanel) this.target;
                LocalDate date = (LocalDate) this.payload;
                // A day chip leaves the overdue or done filter for that day; rendering is skipped
                // only when that day already shows. Every action code other than 0 to 5 lands here.
                if (panel.filter != null || !Intrinsics.areEqual(panel.selectedDate, date)) {
                    Intrinsics.checkNotNull(date);
                    panel.selectedDate = date;
                    panel.filter = null;
                    panel.render();
                }

            }
        }
    }
}
