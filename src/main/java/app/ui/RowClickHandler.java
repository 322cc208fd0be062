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
                UserTodo todo = itemView.todo;
                int checkedId = ClipboardPanel.DEFAULT_FLAG;
                panel.deleteItem(todo);
                return;
            case 1:
                ClipboardPanel.showReminderCard(panel, itemView.todo, null, false, 6);
                return;
            default:
                UserTodo todo2 = itemView.todo;
                int checkedId2 = ClipboardPanel.DEFAULT_FLAG;
                panel.toggleDone(todo2);
                return;
        }
    }
}
