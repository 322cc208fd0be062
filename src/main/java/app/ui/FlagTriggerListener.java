/*
 * Dialog button handler that replays a click on a text view while a shared flag holder is raised.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;
import kotlin.jvm.internal.Ref;

/** 点击时先把标志置真，触发目标控件的点击，随后再复位标志。 */
public final class FlagTriggerListener implements DialogInterface.OnClickListener {

    public final Ref.BooleanRef flagHolder;
    public final TextView target;

    public FlagTriggerListener(Ref.BooleanRef flagHolder, TextView target) {
        this.flagHolder = flagHolder;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Ref.BooleanRef holder = this.flagHolder;
        // Code run by the target's click during this call sees the flag true, and any later click sees
        // it as false.
        holder.element = true;
        this.target.performClick();
        holder.element = false;
    }
}
