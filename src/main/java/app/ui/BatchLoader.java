/*
 * The save action of the editor for one of several recognised events ("改这一件"). It receives
 * the edited draft from ClipboardPanel.buildEditorView, keeps the original text, takes the
 * reminder override and the muted flag from the editor's holders, puts the result back in its
 * place in the list and runs the function held in onConfirmed, which redraws the list.
 */
package app.ui;

import java.util.ArrayList;

import app.state.ValueCache;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class BatchLoader implements Function1 {
    public final ArrayList drafts;
    public final int position;
    public final ValueCache override;
    public final Ref.BooleanRef reminderOff;
    public final EventDraft original;
    public final Ref.ObjectRef onConfirmed;

    public BatchLoader(ArrayList drafts, int position, ValueCache override, Ref.BooleanRef reminderOff, EventDraft original, Ref.ObjectRef onConfirmed) {
        this.drafts = drafts;
        this.position = position;
        this.override = override;
        this.reminderOff = reminderOff;
        this.original = original;
        this.onConfirmed = onConfirmed;
    }

    @Override
    public Object invoke(Object value) {
        EventDraft edited = (EventDraft) value;
        drafts.set(position, new EventDraft(edited.title, edited.dueAt, edited.place, edited.prepMin, original.raw,
                edited.endAt, edited.dateOnly, override.pending, reminderOff.element));
        Object back = onConfirmed.element;
        if (back != null) {
            ((Function0) back).invoke();
        }
        return Unit.INSTANCE;
    }
}
