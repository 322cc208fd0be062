/*
 * Click listener whose payload type depends on mode. In mode 0 it is an EventSlot passed to
 * onCourseTapped with the index. Otherwise it is a list of actions, and the index picks the one to
 * run.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import java.util.List;
import kotlin.jvm.functions.Function0;

public final class TimetableItemClickListener implements View.OnClickListener {

    public final int mode;
    public final TimetableView owner;
    public final Object payload;
    public final int index;

    public TimetableItemClickListener(TimetableView owner, Object payload, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                EventSlot slot = (EventSlot) this.payload;
                this.owner.onCourseTapped(slot, this.index);
                return;
            default:
                // payload must be a List whose element at index is a Function0. A wrong type or an
                // out-of-range index throws.
                List actions = (List) this.payload;
                PopupWindow popupWindow = this.owner.popup;
                // Dismisses the owner's popup first, when one exists, then runs the chosen action.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                ((Function0) actions.get(this.index)).invoke();
        }
    }
}
