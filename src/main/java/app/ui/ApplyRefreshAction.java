/*
 * Two-argument callback called with a minute count and a flag. It stores the clamped minutes in
 * the interval holder, forwards the original values to the next callback, then rebuilds the
 * reminder card through ClipboardPanel.fillReminderCard. The captured fields go back to
 * fillReminderCard unchanged, so the rebuilt card gets the same handlers, item, timeout and flags.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提醒时间变更回调：标志为 false 时把分钟数（限制在 0~10080）写回，
 * 再转发给下一个回调并重新填充提醒卡片。
 */
public final class ApplyRefreshAction implements h1.p_2 {

    /**
     * May be null. In that case nothing is written back, but the card is still refilled.
     */
    public final p0.c_2 intervalHolder;
    public final h1.p_2 nextCallback;
    public final LinearLayout container;
    public final i1.k_2 flag;
    public final ParseResult sourceState;
    public final ClipboardPanel host;
    public final h1.a_2 onStart;
    public final h1.a_2 onStop;
    public final h1.a_2 onRetry;
    public final h1.a_2 onCancel;
    public final h1.a_2 onDone;
    public final h1.a_2 onReset;
    public final TextView label;
    public final h1.l_2 formatter;
    public final UserTodo item;
    public final long timeoutMillis;

    public final boolean enabled;
    public final boolean visible;
    public final h1.l_2 validator;
    public final h1.l_2 converter;

    public ApplyRefreshAction(p0.c_2 intervalHolder, h1.p_2 nextCallback, LinearLayout container, i1.k_2 flag, ParseResult sourceState, ClipboardPanel host, h1.a_2 onStart, h1.a_2 onStop, h1.a_2 onRetry, h1.a_2 onCancel, h1.a_2 onDone, h1.a_2 onReset, TextView label, h1.l_2 formatter, UserTodo item, long timeoutMillis, boolean enabled, boolean visible, h1.l_2 validator, h1.l_2 converter) {
        this.intervalHolder = intervalHolder;
        this.nextCallback = nextCallback;
        this.container = container;
        this.flag = flag;
        this.sourceState = sourceState;
        this.host = host;
        this.onStart = onStart;
        this.onStop = onStop;
        this.onRetry = onRetry;
        this.onCancel = onCancel;
        this.onDone = onDone;
        this.onReset = onReset;
        this.label = label;
        this.formatter = formatter;
        this.item = item;
        this.timeoutMillis = timeoutMillis;
        this.enabled = enabled;
        this.visible = visible;
        this.validator = validator;
        this.converter = converter;
    }

    @Override
    public final Object i(Object minutesValue, Object flagValue) {
        Integer num = (Integer) minutesValue;
        int iIntValue = num.intValue();
        Boolean bool = (Boolean) flagValue;
        boolean zBooleanValue = bool.booleanValue();
        p0.c_2 holder = this.intervalHolder;
        // Writes only when the flag is false. With the 0..10080 clamp noted above, 20000 is stored
        // as 10080 and -5 as 0.
        if (!zBooleanValue && holder != null) {
            holder.b = a.a_2.k(iIntValue, 0, 10080);
        }

        h1.p_2 callback = this.nextCallback;
        // The next callback gets the unclamped num and the flag before the card is refilled, so
        // the rebuild sees anything that callback changed.
        callback.i(num, bool);
        // The same holder object, possibly just updated, is passed in so the rebuilt card reflects
        // the new interval.
        ClipboardPanel.fillReminderCard(this.container, this.flag, this.sourceState, this.host, this.onStart, this.onStop, this.onRetry, this.onCancel, this.onDone, this.onReset, holder, this.label, this.formatter, callback, this.item, this.timeoutMillis, this.enabled, this.visible, this.validator, this.converter);
        return v0.i_2.a;
    }
}
