/*
 * Defers a rebuild of the recognition panel: it captures every argument
 * ClipboardPanel.fillRecognitionPanel takes, passes them on when invoke is called, and returns Unit.INSTANCE.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * 日程重载任务
 */
public final class ScheduleReloadTask implements Function0 {
    public final LinearLayout container;
    public final ClipboardPanel owner;
    public final boolean editable;
    /**
     * The lists are held by reference, so a later invoke call sees their contents as they are then, not
     * as they were when the task was built.
     */
    public final ArrayList items;
    public final ArrayList states;
    public final Ref.ObjectRef binding;
    public final Function0 callback;
    public final List entries;

    public ScheduleReloadTask(LinearLayout container, ClipboardPanel owner, boolean editable, ArrayList items, ArrayList states, Ref.ObjectRef binding, Function0 callback, List entries) {
        this.container = container;
        this.owner = owner;
        this.editable = editable;
        this.items = items;
        this.states = states;
        this.binding = binding;
        this.callback = callback;
        this.entries = entries;
    }

    @Override
    public final Object invoke() {
        ClipboardPanel.fillRecognitionPanel(container, owner, editable, items, states, binding, callback, entries);
        return Unit.INSTANCE;
    }
}
