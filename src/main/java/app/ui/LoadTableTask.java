/*
 * Holds everything needed to redraw one reminder card and, when run, does one of two things chosen
 * by kind. Kind 0 marks the card handled, reports its id, sends the provider's value to onResult
 * with false, and redraws the card at once through ClipboardPanel.fillReminderCard. Kind 1 changes
 * nothing locally; it packs the same state into a SyncContinuation and passes it to the panel's
 * pickDateTime with the id, so the work resumes when the panel runs that continuation.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class LoadTableTask implements Function0 {
    /**
     * kind is set only by the constructor used: the one whose parameters start with handled gives
     * 0, and the one that starts with panel gives 1.
     */
    public final int kind;
    public final Ref.BooleanRef handled;
    public final Function1 onIdSelected;
    public final long id;
    public final Function2 onResult;
    public final Function0 valueProvider;
    public final LinearLayout container;
    public final ParseResult parseResult;
    public final ClipboardPanel panel;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function0 thirdAction;
    public final Function0 fourthAction;
    public final Function0 fifthAction;
    public final app.state.ValueCache style;
    public final TextView statusText;
    public final UserTodo todo;
    public final long time;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Function1 firstListener;
    public final Function1 secondListener;

    public LoadTableTask(Ref.BooleanRef handled, Function1 onIdSelected, long id, Function2 onResult, Function0 valueProvider, LinearLayout container, ParseResult parseResult, ClipboardPanel panel, Function0 firstAction, Function0 secondAction, Function0 thirdAction, Function0 fourthAction, Function0 fifthAction, app.state.ValueCache style, TextView statusText, UserTodo todo, long time, boolean firstFlag, boolean secondFlag, Function1 firstListener, Function1 secondListener) {
        this.kind = 0;
        this.handled = handled;
        this.onIdSelected = onIdSelected;
        this.id = id;
        this.onResult = onResult;
        this.valueProvider = valueProvider;
        this.container = container;
        this.parseResult = parseResult;
        this.panel = panel;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
        this.style = style;
        this.statusText = statusText;
        this.todo = todo;
        this.time = time;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    /**
     * The parameter types match the other constructor apart from their order, so callers choose
     * the branch by argument order.
     */
    public LoadTableTask(ClipboardPanel panel, long id, Ref.BooleanRef handled, Function1 onIdSelected, Function2 onResult, Function0 valueProvider, LinearLayout container, ParseResult parseResult, Function0 firstAction, Function0 secondAction, Function0 thirdAction, Function0 fourthAction, Function0 fifthAction, app.state.ValueCache style, TextView statusText, UserTodo todo, long time, boolean firstFlag, boolean secondFlag, Function1 firstListener, Function1 secondListener) {
        this.kind = 1;
        this.panel = panel;
        this.id = id;
        this.handled = handled;
        this.onIdSelected = onIdSelected;
        this.onResult = onResult;
        this.valueProvider = valueProvider;
        this.container = container;
        this.parseResult = parseResult;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
        this.style = style;
        this.statusText = statusText;
        this.todo = todo;
        this.time = time;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Ref.BooleanRef handled = this.handled;
                // handled is set before the callbacks, and the same object is passed to
                // fillReminderCard, so the redrawn card already sees it as true.
                handled.element = true;
                this.onIdSelected.invoke(Long.valueOf(this.id));
                // The provider is called once here for onResult. The provider object itself is
                // also passed on to fillReminderCard.
                Object value = this.valueProvider.invoke();
                this.onResult.invoke(value, Boolean.FALSE);
                // The argument order here differs from SyncContinuation's: valueProvider comes
                // after fourthAction in this call but right after panel below. Keep each call
                // matched to its own signature when changing them.
                ClipboardPanel.fillReminderCard(this.container, handled, this.parseResult, this.panel, this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.valueProvider, this.fifthAction, this.style, this.statusText, this.onIdSelected, this.onResult, this.todo, this.time, this.firstFlag, this.secondFlag, this.firstListener, this.secondListener);
                return Unit.INSTANCE;
            default:
                ClipboardPanel panel = this.panel;
                // Nothing is marked or reported in this branch; the continuation gets all the
                // state and runs only when pickDateTime calls it.
                SyncContinuation continuation = new SyncContinuation(this.container, this.handled, this.parseResult, panel, this.valueProvider, this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.fifthAction, this.style, this.statusText, this.onIdSelected, this.onResult, this.todo, this.time, this.firstFlag, this.secondFlag, this.firstListener, this.secondListener);
                panel.pickDateTime(this.id, continuation);
                return Unit.INSTANCE;
        }
    }
}
