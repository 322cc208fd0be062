/*
 * The pending override of a reminder card's lead time. pending holds the minutes the user picked
 * for this one todo (null while the card follows the settings); current() gives that override, or
 * else the default that the supplier reads (HostActionCallback mode 0: the default lead from
 * ReminderPrefs). As a Function0 it returns current(), so the card can read the lead through it.
 */
package app.state;

import kotlin.jvm.functions.Function0;

public final class ValueCache implements Function0 {
    /** The override in minutes; null means "follow the settings". */
    public Integer pending;
    public final Function0 defaults;

    public ValueCache(Integer pending, Function0 defaults) {
        this.pending = pending;
        this.defaults = defaults;
    }

    public Integer current() {
        Integer value = this.pending;
        if (value != null) {
            return value;
        }
        return (Integer) this.defaults.invoke();
    }

    @Override
    public Object invoke() {
        return current();
    }
}
