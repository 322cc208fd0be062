package app.ui;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
	public final int variant;
	public final ClipboardPanel panel;
	public final UserTodo todo;

	public ItemClickListener(ClipboardPanel panel, UserTodo todo, int variant) {
		this.variant = variant;
		this.panel = panel;
		this.todo = todo;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View it) {
		switch (this.variant) {
			case 0: {
				UserTodo todo = this.todo;
				String place = todo.place;
				ClipboardPanel panel = this.panel;
				panel.editPlace(place, new PlaceOrTimeUpdater(panel, todo, 0));
				return;
			}
			default: {
				UserTodo todo = this.todo;
				long dueAt = todo.dueAt;
				ClipboardPanel panel = this.panel;
				panel.editDueTime(dueAt, new PlaceOrTimeUpdater(panel, todo, 1));
				return;
			}
		}
	}
}
