/*
 * Builds a full-width confirm button inside the LinearLayout that invoke() receives, using the host
 * TimetableView's text, background and press-feedback helpers. Its click goes to a
 * ScheduleClickListener that gets the button, the host and the three Ref.IntRef holders captured at
 * construction.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ConfirmButtonBuilder implements Function1 {
    public final TimetableView host;
    public final Ref.IntRef selectedYear;
    public final Ref.IntRef selectedMonth;
    public final Ref.IntRef selectedDay;

    public ConfirmButtonBuilder(TimetableView host, Ref.IntRef selectedYear, Ref.IntRef selectedMonth, Ref.IntRef selectedDay) {
        this.host = host;
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
        this.selectedDay = selectedDay;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument must be a LinearLayout, or the cast throws ClassCastException.
        ViewGroup group = (LinearLayout) o;
        Intrinsics.checkNotNullParameter(group, "f");
        TextView view = host.createText("\u786e\u5b9a", 16.5F, -1, true);
        view.setGravity(17);
        view.setBackground(host.roundRect(-13607174, 999.0F));
        TimetableView.attachPressFeedback(view, 0.97F);
        view.setOnClickListener(new ScheduleClickListener(view, host, selectedYear, selectedMonth, selectedDay, 0));
        // A width of -1 is MATCH_PARENT, so the button spans the group; its height comes from
        // host.dp(50.0F).
        group.addView(view, new LinearLayout.LayoutParams(-1, host.dp(50.0F)));
        return Unit.INSTANCE;
    }
}
