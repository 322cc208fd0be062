/*
 * Updates views as text changes, with mode picking the action: mode 1 writes the new length plus "
 * / 2000" into a counter TextView, mode 0 asks the MainActivity to hide its setup hint, and other
 * modes refresh a ClipboardPanel's status. The target is typed loosely and cast per mode, so it
 * must match the mode or the cast throws ClassCastException.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

public final class CounterTextWatcher implements TextWatcher {
	public final int mode;
	public final KeyEvent.Callback target;

	public CounterTextWatcher(KeyEvent.Callback target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	private final void discardEditable(Editable editable) {
	}

	private final void discardBeforeEdit(CharSequence sequence, int start, int before, int i) {
	}

	private final void discardEdit(CharSequence sequence, int start, int before, int i) {
	}

	private final void discardTextChange(CharSequence sequence, int start, int before, int i) {
	}

	private final void discardSequence(CharSequence sequence, int start, int before, int i) {
	}

	private final void discardChangeEvent(CharSequence sequence, int start, int before, int i) {
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		switch (mode) {
			case 0:
				break;
			case 1: {
				((TextView) target).setText((editable != null ? editable.length() : 0) + " / 2000");
				break;
			}
			default:
				((ClipboardPanel) target).refreshStatus();
				return;
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
		switch (mode) {
			case 0: {
				MainActivity activity = (MainActivity) this.target;
				activity.hideSetupHint();
				return;
			}
			default:
				return;
		}
	}
}
