package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class DialogActionTask implements Function0 {
	public final int variant;
	public final Object owner;
	public final Object subject;
	public final Object related;

	public DialogActionTask(Object owner, Object subject, Object related, int variant) {
		this.variant = variant;
		this.owner = owner;
		this.subject = subject;
		this.related = related;
	}

	@Override
	public final Object invoke() {
		switch (this.variant) {
			case 0: {
				Function1 onConfirm = (Function1) this.owner;
				EditText editText = (EditText) this.subject;
				Dialog dialog = (Dialog) this.related;
				// The callback runs before dismiss, so it runs while the dialog is still open.
				onConfirm.invoke(StringsKt.trim(editText.getText().toString()).toString());
				dialog.dismiss();
				break;
			}
			default: {
				ClipboardPanel panel = (ClipboardPanel) this.owner;
				UserTodo todo = (UserTodo) this.subject;
				UserTodo previous = (UserTodo) this.related;
				panel.reminderStore.setTodoDone(todo.id, todo.isDone());
				Context context = panel.getContext();
				CampusHelper.cancelTodoAlarm(context, previous);
				if (!todo.isDone() && !panel.isOverdue(todo)) {
					Context todoContext = panel.getContext();
					CampusHelper.scheduleTodoAlarm(todoContext, todo);
				}
				panel.render();
				break;
			}
		}
		return Unit.INSTANCE;
	}
}
