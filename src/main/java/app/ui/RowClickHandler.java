package app.ui;

import android.view.View;

public final class RowClickHandler implements android.view.View.OnClickListener {
    public final int mode;
    public final ClipboardPanel panel;
    public final TodoItemView itemView;

    public RowClickHandler(ClipboardPanel panel, TodoItemView itemView, int mode) {
        this.mode = mode;
        this.panel = panel;
        this.itemView = itemView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                panel.deleteItem(itemView.todo);
                return;
            case 1:
                ClipboardPanel.showReminderCard(panel, itemView.todo, null, false, 6);
                return;
            default:
                panel.toggleDone(itemView.todo);
                return;
        }
    }
}
