/*
 * Click listener that stores a snapshot of a clipboard panel's action state and forwards it
 * unchanged to a static handler on the panel when the view is tapped. The strings, parsed event,
 * flag and parse result are fixed at construction. The six Ref boxes are shared by reference, so
 * whatever another holder writes into them before the tap is what the handler receives.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Ref;

public final class TodoSaveClickListener implements View.OnClickListener {
    public final LinearLayout container;
    public final Dialog dialog;
    public final ClipboardPanel panel;
    public final UserTodo todo;
    public final String raw;
    public final String engineTitle;
    public final ParsedEvent parsed;
    public final boolean fromClipboard;
    public final ParseResult parse;
    public final app.state.ValueCache lead;
    public final Ref.LongRef due;
    public final Ref.ObjectRef place;
    /**
     * Prep and saving int boxes. Because the boxes themselves are passed, the handler gets the
     * elements they hold at click time, not the values they held at construction.
     */
    public final Ref.IntRef prep;
    public final Ref.IntRef saving;
    public final Ref.BooleanRef muted;
    public final Ref.LongRef end;

    public TodoSaveClickListener(LinearLayout container, Dialog dialog, ClipboardPanel panel, UserTodo todo, String raw, String engineTitle, ParsedEvent parsed, boolean fromClipboard, ParseResult parse, app.state.ValueCache lead, Ref.LongRef due, Ref.ObjectRef place, Ref.IntRef prep, Ref.IntRef saving, Ref.BooleanRef muted, Ref.LongRef end) {
        this.container = container;
        this.dialog = dialog;
        this.panel = panel;
        this.todo = todo;
        this.raw = raw;
        this.engineTitle = engineTitle;
        this.parsed = parsed;
        this.fromClipboard = fromClipboard;
        this.parse = parse;
        this.lead = lead;
        this.due = due;
        this.place = place;
        this.prep = prep;
        this.saving = saving;
        this.muted = muted;
        this.end = end;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The argument order must match the static handler's parameter list exactly. Several
        // neighbouring parameters share a type, so swapping two of them would still compile.
        ClipboardPanel.saveTodo(this.container, this.dialog, this.panel, this.todo, this.raw, this.engineTitle, this.parsed, this.fromClipboard, this.parse, this.lead, this.due, this.place, this.prep, this.saving, this.muted, this.end);
    }
}
