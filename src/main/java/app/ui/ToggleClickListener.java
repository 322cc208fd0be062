/*
 * Flips one item's checked state in a shared list and rebuilds the whole task list from it.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 开关切换监听
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final ArrayList checkedStates;
    public final int position;
    public final LinearLayout container;
    public final ArrayList items;
    public final TextView countView;
    public final ClipboardPanel owner;
    public final boolean enabled;
    public final LinearLayout footer;
    public final kotlin.jvm.internal.Ref.ObjectRef binding;

    public ToggleClickListener(ArrayList checkedStates, int position, LinearLayout container, ArrayList items, TextView countView, ClipboardPanel owner, boolean enabled, LinearLayout footer, kotlin.jvm.internal.Ref.ObjectRef binding) {
        this.checkedStates = checkedStates;
        this.position = position;
        this.container = container;
        this.items = items;
        this.countView = countView;
        this.owner = owner;
        this.enabled = enabled;
        this.footer = footer;
        this.binding = binding;
    }

    @Override
    public final void onClick(View view) {
        // The entry at position must exist and be non-null, since unboxing a null Boolean throws.
        // The list is changed in place, so every listener built over it sees the flip.
        Boolean prev = (Boolean) checkedStates.get(position);
        checkedStates.set(position, !prev);
        // All the captured views and lists go back into fillTaskList, so the whole list is rebuilt
        // from the new states.
        ClipboardPanel.fillTaskList(container, items, countView, checkedStates, owner, enabled, footer, binding);
    }
}
