/*
 * Callback object whose invoke() performs one of four UI actions against an owner, chosen by kind. The
 * first constructor builds the timetable actions, and the second always builds kind 3, the 不提醒
 * chip of the reminder sheet: it hands the lead and "muted" to the card's callback and closes the sheet.
 */
package app.ui;

import android.app.Dialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SheetTapAction implements Function0 {
    public final int kind;
    public final Object owner;
    public final int index;
    public final Object arg;

    public SheetTapAction(TimetableView owner, EventSlot arg, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                TimetableView timetableView = (TimetableView) owner;
                EventSlot slot = (EventSlot) arg;
                // Kind 0 wraps itself again as kind 1 and hands that to dismissThen, so the tap is
                // handled only after the dismissal.
                timetableView.dismissThen(new SheetTapAction(timetableView, slot, index, 1));
                break;
            }
            case 1: {
                ((TimetableView) owner).onCourseTapped((EventSlot) arg, index);
                break;
            }
            case 2: {
                ((TimetableView) owner).onCourseTapped((EventSlot) arg, index);
                break;
            }
            default: {
                // Any kind outside 0 to 2 lands here, and these casts succeed only for objects
                // built by the second constructor.
                kotlin.jvm.functions.Function2 host = (kotlin.jvm.functions.Function2) owner;
                Dialog dialog = (Dialog) arg;
                host.invoke(index, Boolean.TRUE);
                dialog.dismiss();
                break;
            }
        }
        return Unit.INSTANCE;
    }

    public SheetTapAction(kotlin.jvm.functions.Function2 owner, int index, Dialog arg) {
        this.kind = 3;
        this.owner = owner;
        this.index = index;
        this.arg = arg;
    }
}
