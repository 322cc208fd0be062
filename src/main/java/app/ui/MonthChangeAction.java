/*
 * Shifts a shared month by one and redraws its title: mode 0 steps back a month, and any other
 * mode steps forward. The YearMonth lives in field element of a Ref.ObjectRef holder shared with the caller,
 * so every holder of that object sees the change before ClipboardPanel.showMonthTitle updates the
 * label.
 */
package app.ui;

import android.widget.TextView;

import java.time.YearMonth;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class MonthChangeAction implements Function0 {
    public final int mode;
    public final Ref.ObjectRef month;
    public final TextView label;
    public final CalendarView owner;

    public MonthChangeAction(Ref.ObjectRef month, TextView label, CalendarView owner, int mode) {
        this.mode = mode;
        this.month = month;
        this.label = label;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
            {
                Ref.ObjectRef month = this.month;
                month.element = ((YearMonth) month.element).minusMonths(1L);
                ClipboardPanel.showMonthTitle(label, month, owner);
                break;
            }
            default:
            {
                Ref.ObjectRef month = this.month;
                month.element = ((YearMonth) month.element).plusMonths(1L);
                ClipboardPanel.showMonthTitle(label, month, owner);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
