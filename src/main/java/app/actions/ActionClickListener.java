/*
 * A chip action of the "提前多久提醒" sheet, picked by kind: kind 3 (准时提醒) applies a lead of
 * zero minutes through the card's ApplyRefreshAction, kind 4 (跟随设置) runs the card's
 * FollowDefaultsListener (mode 3), which drops the override. Both close the sheet first.
 */
package app.actions;

import android.app.Dialog;

import app.ui.ApplyRefreshAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements Function0 {
    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public ActionClickListener(int kind, Object target, Dialog dialog) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public Object invoke() {
        this.dialog.dismiss();
        switch (this.kind) {
            case 3:
                ((ApplyRefreshAction) this.target).invoke(Integer.valueOf(0), Boolean.FALSE);
                break;
            default:
                ((Function0) this.target).invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
