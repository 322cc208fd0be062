/*
 * Click listener with two modes, fixed by which constructor built it. Mode 0 flips a two-way
 * switch on the timetable view and restyles its buttons and pages. Mode 1 clears an editor
 * container and fills it with a full editor for one draft event, wiring local copies of the
 * draft's fields to the editor's readers and writers.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.state.ValueCache;
import kotlin.jvm.internal.Ref;

public final class CourseClickListener implements View.OnClickListener {
    public final int mode;

    public final int index;

    public final Object items;

    public final Object container;

    public final Object host;

    public final Object frames;

    /**
     * Mode 0 constructor: the holder stores which side is highlighted, and the two arrays are the
     * matching buttons and pages.
     */
    public CourseClickListener(Ref.IntRef highlightedIndex, int index, LinearLayout[] buttonViews, TimetableView panel, FrameLayout[] pageViews) {
        this.mode = 0;
        this.items = highlightedIndex;
        this.index = index;
        this.container = buttonViews;
        this.host = panel;
        this.frames = pageViews;
    }

    public CourseClickListener(int index, ArrayList drafts, LinearLayout editorContainer, ClipboardPanel panelController, Ref.ObjectRef onConfirmed) {
        this.mode = 1;
        this.index = index;
        this.items = drafts;
        this.container = editorContainer;
        this.host = panelController;
        this.frames = onConfirmed;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                Ref.IntRef highlighted = (Ref.IntRef)this.items;
                LinearLayout[] buttons = (LinearLayout[])this.container;
                TimetableView panel = (TimetableView)this.host;
                FrameLayout[] pages = (FrameLayout[])this.frames;
                // Tapping index 0 stores 1, and any other index stores 0. updateSwitchState then
                // restyles buttons and pages from the stored value.
                highlighted.element = this.index == 0 ? 1 : 0;
                TimetableView.updateSwitchState(highlighted, buttons, panel, pages);
                break;
            }

            default: {

                ArrayList drafts = (ArrayList)this.items;
                int position = this.index;
                LinearLayout editorContainer = (LinearLayout)this.container;
                ClipboardPanel panel = (ClipboardPanel)this.host;
                Ref.ObjectRef onConfirmed = (Ref.ObjectRef)this.frames;
                // Throws IndexOutOfBoundsException if the position is outside drafts.
                EventDraft draft = (EventDraft)drafts.get(position);
                // Padding is reset to zero so the editor spans the whole container.
                editorContainer.removeAllViews();
                editorContainer.setPadding(0, 0, 0, 0);
                // Each editable field gets its own holder. The suppliers read from these holders
                // and the callbacks write to them, so the editor works on these copies rather than
                // on the draft's fields.
                Ref.LongRef editedAt = new Ref.LongRef();
                long dueAt = draft.dueAt;
                editedAt.element = dueAt;
                Ref.ObjectRef editedPlace = new Ref.ObjectRef();
                editedPlace.element = draft.place;
                Ref.IntRef editedPrep = new Ref.IntRef();
                editedPrep.element = draft.prepMin;
                Ref.LongRef editedEnd = new Ref.LongRef();
                editedEnd.element = draft.endAt;
                Ref.BooleanRef reminderOff = new Ref.BooleanRef();
                // The reminder starts off when the draft has it muted, has no due time (0), or is
                // date-only.
                reminderOff.element = draft.reminderMuted || dueAt == 0L || draft.dateOnly;

                ValueCache editedOverride = new ValueCache(draft.reminderOverride, new HostActionCallback(panel, 0));
                // ValueSupplier mode 1 reads the edited place, and mode 0 runs the Function0 held
                // in onConfirmed. BatchLoader receives the list, position, override, reminder
                // flag, draft and onConfirmed holder.
                View cell = panel.buildEditorView(null, draft.raw, draft.title, dueAt, new LongValueSupplier(editedAt, 2), new ValueSupplier(editedPlace, 1), new IntFieldSupplier(editedPrep, 0), editedOverride, new FlagSupplier(reminderOff, 0), draft.dateOnly, new ValueChangeHandler(editedAt, editedEnd, 1), new TextFieldSetter(editedPlace, 1), new IntValueCallback(editedPrep, 1), new SettingsUpdater(editedOverride, new Ref.IntRef(), reminderOff), new ValueSupplier(onConfirmed, 0), null, editedOverride, new LongValueSupplier(editedEnd, 1), "改这一件", new BatchLoader(drafts, position, editedOverride, reminderOff, draft, onConfirmed));
                // -1 and -2 mean full width and a height that wraps the content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                editorContainer.addView(cell, params);

                break;
            }
        }
    }
}
