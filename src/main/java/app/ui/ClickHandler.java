/*
 * Makes a whole settings row act on its switch (kind 1): a tap anywhere on the row toggles the
 * switch, which then reports the change through its own listener.
 */
package app.ui;

import android.view.View;
import android.widget.Switch;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Switch target;

    public ClickHandler(int kind, Switch target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.setChecked(!target.isChecked());
    }
}
