/*
 * Callback given to pickers on a reminder card. It forwards the picked value to onPicked and then
 * rebuilds the card through ClipboardPanel.fillReminderCard, passing along every captured field.
 * mode sets the expected argument type (0 Long, 1 String, any other value Integer). In mode 0 it
 * also re-applies the time through setTime. dateInvertedHolder is a holder object, so a change to
 * its element is seen by everything that holds the same instance.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref.BooleanRef;
import app.state.ValueCache;

/**
 * 提醒卡片里选择器的回调：先把选中的值交给 onPicked，再调用 fillReminderCard 重新填充卡片。
 * mode 0 收 Long，1 收 String，其余收 Integer。
 */
public final class SyncContinuation implements Function1 {
    public final int mode;
    public final Function1 onPicked;
    public final LinearLayout row;
    public final BooleanRef dateInvertedHolder;
    public final ParseResult store;
    public final ClipboardPanel owner;
    public final Function0 getTime;
    public final Function0 getDate;
    public final Function0 getHour;
    public final Function0 getMinute;
    public final Function0 getStartTime;
    public final Function0 getEndTime;
    public final ValueCache state;
    public final TextView label;
    public final Function1 onTimePicked;
    public final Function2 setTime;
    public final UserTodo item;
    public final long seed;
    public final boolean allDay;
    public final boolean lead;
    public final Function1 refresh;

    /**
     * General constructor; the caller chooses mode, and any value other than 0 or 1 takes the
     * Integer branch.
     */
    public SyncContinuation(int mode, long seed, LinearLayout row, TextView label, Function0 getTime, Function0 getDate,
            Function0 getHour, Function0 getMinute, Function0 getStartTime, Function0 getEndTime, Function1 onPicked,
            Function1 onTimePicked, Function1 refresh, Function2 setTime, BooleanRef dateInvertedHolder, ValueCache state,
            ParseResult store, ClipboardPanel owner, UserTodo item, boolean allDay, boolean lead) {
        this.mode = mode;
        this.onPicked = onPicked;
        this.row = row;
        this.dateInvertedHolder = dateInvertedHolder;
        this.store = store;
        this.owner = owner;
        this.getTime = getTime;
        this.getDate = getDate;
        this.getHour = getHour;
        this.getMinute = getMinute;
        this.getStartTime = getStartTime;
        this.getEndTime = getEndTime;
        this.state = state;
        this.label = label;
        this.onTimePicked = onTimePicked;
        this.setTime = setTime;
        this.item = item;
        this.seed = seed;
        this.allDay = allDay;
        this.lead = lead;
        this.refresh = refresh;
    }

    /**
     * Takes the same fields in a different parameter order and always builds a mode 0 callback for
     * Long values.
     */
    public SyncContinuation(LinearLayout row, BooleanRef dateInvertedHolder, ParseResult store, ClipboardPanel owner,
            Function0 getTime, Function0 getDate, Function0 getHour, Function0 getMinute, Function0 getStartTime,
            Function0 getEndTime, ValueCache state, TextView label, Function1 onPicked, Function2 setTime, UserTodo item,
            long seed, boolean allDay, boolean lead, Function1 onTimePicked, Function1 refresh) {
        this.mode = 0;
        this.dateInvertedHolder = dateInvertedHolder;
        this.onPicked = onPicked;
        this.setTime = setTime;
        this.getTime = getTime;
        this.owner = owner;
        this.row = row;
        this.store = store;
        this.getDate = getDate;
        this.getHour = getHour;
        this.getMinute = getMinute;
        this.getStartTime = getStartTime;
        this.getEndTime = getEndTime;
        this.state = state;
        this.label = label;
        this.item = item;
        this.seed = seed;
        this.allDay = allDay;
        this.lead = lead;
        this.onTimePicked = onTimePicked;
        this.refresh = refresh;
    }

    @Override public Object invoke(Object vArg) {
        switch (mode) {
            case 0 -> {
                // Mode 0 needs a non-null Long, because it is unboxed on the next line.
                Long boxed = (Long) vArg;
                long v = boxed;
                // Set before onPicked runs, so that callback and the rebuilt card already see the
                // flag as true.
                dateInvertedHolder.element = true;
                onPicked.invoke(boxed);
                Object time = getTime.invoke();
                // A value of 0 counts as midnight without asking ClipboardPanel; any other value
                // goes through isMidnight.
                boolean isMidnight = v == 0L || ClipboardPanel.isMidnight(v);
                // setTime receives whatever getTime returns now, after onPicked has handled the
                // new value.
                setTime.invoke(time, isMidnight);
                // Each branch passes the captured callbacks to fillReminderCard in its own order,
                // so the positions of getTime/getDate and onPicked/onTimePicked/refresh differ
                // between modes.
                ClipboardPanel.fillReminderCard(row, dateInvertedHolder, store, owner,
                    getDate, getHour, getMinute, getStartTime, getTime, getEndTime,
                    state, label, onPicked, setTime, item, seed, allDay, lead,
                    onTimePicked, refresh);
            }
            case 1 -> {
                String v = (String) vArg;
                onPicked.invoke(v);
                ClipboardPanel.fillReminderCard(row, dateInvertedHolder, store, owner,
                    getTime, getDate, getHour, getMinute, getStartTime, getEndTime,
                    state, label, onTimePicked, setTime, item, seed, allDay, lead,
                    onPicked, refresh);
            }
            default -> {
                Integer v = (Integer) vArg;
                onPicked.invoke(v);
                ClipboardPanel.fillReminderCard(row, dateInvertedHolder, store, owner,
                    getTime, getDate, getHour, getMinute, getStartTime, getEndTime,
                    state, label, onTimePicked, setTime, item, seed, allDay, lead,
                    refresh, onPicked);
            }
        }
        // Returns Unit.INSTANCE as the Function1 result; callers get no meaningful value.
        return Unit.INSTANCE;
    }
}
