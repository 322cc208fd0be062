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
    public final Ref.IntRef state1;
    public final Ref.IntRef state2;
    public final Ref.IntRef state3;

    public ConfirmButtonBuilder(TimetableView host, Ref.IntRef state1, Ref.IntRef state2, Ref.IntRef state3) {
        this.host = host;
        this.state1 = state1;
        this.state2 = state2;
        this.state3 = state3;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument must be a LinearLayout, or the cast throws ClassCastException.
        ViewGroup group = (LinearLayout) o;
        Intrinsics.checkNotNullParameter(group, "f");
        TimetableView host = this.host;
        TextView view = host.createText("\u786e\u5b9a", 16.5F, -1, true);
        view.setGravity(17);
        view.setBackground(host.roundRect(-13607174, 999.0F));
        TimetableView.attachPressFeedback(view, 0.97F);
        view.setOnClickListener(new ScheduleClickListener(view, host, state1, state2, state3, 0));
        // A width of -1 is MATCH_PARENT, so the button spans the group; its height comes from
        // host.dp(50.0F).
        group.addView(view, new LinearLayout.LayoutParams(-1, host.dp(50.0F)));
        return Unit.INSTANCE;
    }
}
