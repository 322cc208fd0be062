/*
 * Builds a full-width confirm button inside the LinearLayout that j() receives, using the host
 * TimetableView's text, background and press-feedback helpers. Its click goes to a
 * ScheduleClickListener that gets the button, the host and the three i1.m_2 holders captured at
 * construction.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ConfirmButtonBuilder implements h1.l_2 {
    public final TimetableView host;
    public final i1.m_2 state1;
    public final i1.m_2 state2;
    public final i1.m_2 state3;

    public ConfirmButtonBuilder(TimetableView host, i1.m_2 state1, i1.m_2 state2, i1.m_2 state3) {
        this.host = host;
        this.state1 = state1;
        this.state2 = state2;
        this.state3 = state3;
    }

    @Override
    public final Object j(Object o) {
        // The argument must be a LinearLayout, or the cast throws ClassCastException.
        ViewGroup group = (LinearLayout) o;
        i1.h_2.e(group, "f");
        TimetableView host = this.host;
        TextView view = host.createText("\u786e\u5b9a", 16.5F, -1, true);
        view.setGravity(17);
        view.setBackground(host.roundRect(-13607174, 999.0F));
        TimetableView.attachPressFeedback(view, 0.97F);
        view.setOnClickListener(new ScheduleClickListener(view, host, state1, state2, state3, 0));
        // A width of -1 is MATCH_PARENT, so the button spans the group; its height comes from
        // host.dp(50.0F).
        group.addView(view, new LinearLayout.LayoutParams(-1, host.dp(50.0F)));
        return v0.i_2.a;
    }
}
