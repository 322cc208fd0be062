/*
 * Shifts a shared month by one and redraws its title: mode 0 steps back a month, and any other
 * mode steps forward. The YearMonth lives in field b of an i1.o_2 holder shared with the caller,
 * so every holder of that object sees the change before ClipboardPanel.showMonthTitle updates the
 * label.
 */
package app.ui;

import android.widget.TextView;

import java.time.YearMonth;

public final class MonthChangeAction implements h1.a_2 {
    public final int mode;
    public final i1.o_2 month;
    public final TextView label;
    public final CalendarView owner;

    public MonthChangeAction(i1.o_2 month, TextView label, CalendarView owner, int mode) {
        this.mode = mode;
        this.month = month;
        this.label = label;
        this.owner = owner;
    }

    @Override
    public final Object g() {
        switch (mode) {
            case 0:
            {
                i1.o_2 month = this.month;
                month.b = ((YearMonth) month.b).minusMonths(1L);
                ClipboardPanel.showMonthTitle(label, month, owner);
                break;
            }
            default:
            {
                i1.o_2 month = this.month;
                month.b = ((YearMonth) month.b).plusMonths(1L);
                ClipboardPanel.showMonthTitle(label, month, owner);
                break;
            }
        }
        return v0.i_2.a;
    }
}
