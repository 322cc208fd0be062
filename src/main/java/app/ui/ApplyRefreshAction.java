/*
 * Two-argument callback called with a minute count and a flag. It stores the clamped minutes in
 * the interval holder, forwards the original values to the next callback, then rebuilds the
 * reminder card through ClipboardPanel.fillReminderCard. The captured fields go back to
 * fillReminderCard unchanged, so the rebuilt card gets the same handlers, item, timeout and flags.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

/**
 * 提醒时间变更回调：标志为 false 时把分钟数（限制在 0~10080）写回，
 * 再转发给下一个回调并重新填充提醒卡片。
 */
public final class ApplyRefreshAction implements Function2 {

    /**
     * May be null. In that case nothing is written back, but the card is still refilled.
     */
    public final app.state.ValueCache intervalHolder;
    public final Function2 nextCallback;
    public final LinearLayout container;
    public final Ref.BooleanRef flag;
    public final ParseResult sourceState;
    public final ClipboardPanel host;
    public final Function0 onStart;
    public final Function0 onStop;
    public final Function0 onRetry;
    public final Function0 onCancel;
    public final Function0 onDone;
    public final Function0 onReset;
    public final TextView label;
    public final Function1 formatter;
    public final UserTodo item;
    public final long timeoutMillis;

    public final boolean enabled;
    public final boolean visible;
    public final Function1 validator;
    public final Function1 converter;

    public ApplyRefreshAction(app.state.ValueCache intervalHolder, Function2 nextCallback, LinearLayout container, Ref.BooleanRef flag, ParseResult sourceState, ClipboardPanel host, Function0 onStart, Function0 onStop, Function0 onRetry, Function0 onCancel, Function0 onDone, Function0 onReset, TextView label, Function1 formatter, UserTodo item, long timeoutMillis, boolean enabled, boolean visible, Function1 validator, Function1 converter) {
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
    public final Object invoke(Object minutesValue, Object flagValue) {
        Integer minutes = (Integer) minutesValue;
        int minuteCount = minutes.intValue();
        Boolean flagBox = (Boolean) flagValue;
        boolean flagSet = flagBox.booleanValue();
        app.state.ValueCache holder = this.intervalHolder;
        // Writes only when the flag is false. With the 0..10080 clamp noted above, 20000 is stored
        // as 10080 and -5 as 0.
        if (!flagSet && holder != null) {
            holder.pending = RangesKt.coerceIn(minuteCount, 0, 10080);
        }

        Function2 callback = this.nextCallback;
        // The next callback gets the unclamped minutes and the flag before the card is refilled, so
        // the rebuild sees anything that callback changed.
        callback.invoke(minutes, flagBox);
        // The same holder object, possibly just updated, is passed in so the rebuilt card reflects
        // the new interval.
        ClipboardPanel.fillReminderCard(this.container, this.flag, this.sourceState, this.host, this.onStart, this.onStop, this.onRetry, this.onCancel, this.onDone, this.onReset, holder, this.label, this.formatter, callback, this.item, this.timeoutMillis, this.enabled, this.visible, this.validator, this.converter);
        return Unit.INSTANCE;
    }
}
