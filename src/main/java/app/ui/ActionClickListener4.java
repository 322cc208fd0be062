/*
 * Click listener that stores a snapshot of a clipboard panel's action state and forwards it
 * unchanged to a static handler on the panel when the view is tapped. The strings, parsed event,
 * flag and parse result are fixed at construction. The two Ref boxes are shared by reference, so
 * whatever another holder writes into them before the tap is what the handler receives.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Ref;

public final class ActionClickListener4 implements View.OnClickListener {
    public final LinearLayout container;
    public final Dialog dialog;
    public final ClipboardPanel panel;
    public final UserTodo todo;
    public final String primaryText;
    public final String secondaryText;
    public final ParsedEvent parsed;
    public final boolean flag;
    public final ParseResult parseResult;
    public final app.state.ValueCache options;
    public final Ref.LongRef objectHolder;
    public final Ref.ObjectRef valueHolder;
    /**
     * Start and end int boxes. Because the boxes themselves are passed, the handler gets the
     * elements they hold at click time, not the values they held at construction.
     */
    public final Ref.IntRef startRef;
    public final Ref.IntRef endRef;
    public final Ref.BooleanRef flagHolder;
    public final Ref.LongRef extraHolder;

    public ActionClickListener4(LinearLayout container, Dialog dialog, ClipboardPanel panel, UserTodo todo, String primaryText, String secondaryText, ParsedEvent parsed, boolean flag, ParseResult parseResult, app.state.ValueCache options, Ref.LongRef objectHolder, Ref.ObjectRef valueHolder, Ref.IntRef startRef, Ref.IntRef endRef, Ref.BooleanRef flagHolder, Ref.LongRef extraHolder) {
        this.container = container;
        this.dialog = dialog;
        this.panel = panel;
        this.todo = todo;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.parsed = parsed;
        this.flag = flag;
        this.parseResult = parseResult;
        this.options = options;
        this.objectHolder = objectHolder;
        this.valueHolder = valueHolder;
        this.startRef = startRef;
        this.endRef = endRef;
        this.flagHolder = flagHolder;
        this.extraHolder = extraHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The argument order must match the static handler's parameter list exactly. Several
        // neighbouring parameters share a type, so swapping two of them would still compile.
        ClipboardPanel.handleActionClick(this.container, this.dialog, this.panel, this.todo, this.primaryText, this.secondaryText, this.parsed, this.flag, this.parseResult, this.options, this.objectHolder, this.valueHolder, this.startRef, this.endRef, this.flagHolder, this.extraHolder);
    }
}
