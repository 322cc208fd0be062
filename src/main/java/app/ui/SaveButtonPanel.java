/*
 * Fills the LinearLayout passed to invoke with a save button and, only when showRestore is true, a
 * second, smaller text action after it. Both views are built through TimetableView helpers and
 * given press feedback. Clicks go to EditSaveListener and MultiActionClickListener, which receive
 * values captured from this panel's fields. The save button is always added first, so the optional
 * action follows it in the container.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

public final class SaveButtonPanel implements Function1 {
    public final CourseCell styleOption;
    public final TimetableView uiHelper;
    public final String titleText;
    public final EventSlot target;
    public final Ref.ObjectRef model;
    public final int count;
    public final boolean enabledFlag;
    public final boolean showRestore;

    /**
     * Parameters arrive in a different order from the field declarations, so callers must match
     * this signature rather than the field list.
     */
    public SaveButtonPanel(TimetableView uiHelper, boolean showRestore, Ref.ObjectRef model, boolean enabledFlag, CourseCell styleOption, String titleText, int count, EventSlot target) {
        this.uiHelper = uiHelper;
        this.showRestore = showRestore;
        this.model = model;
        this.enabledFlag = enabledFlag;
        this.styleOption = styleOption;
        this.titleText = titleText;
        this.count = count;
        this.target = target;
    }

    @Override
    public final Object invoke(Object body) {
        LinearLayout container = (LinearLayout) body;
        Intrinsics.checkNotNullParameter(container, "f");
        TextView saveButton = uiHelper.createText("保存", 16.0f, -1, true);
        saveButton.setGravity(17);
        saveButton.setBackground(uiHelper.roundRect(-13607174, 15.0f));
        saveButton.setMinimumHeight(uiHelper.dp(50.0f));
        TimetableView.attachPressFeedback(saveButton, 0.97f);
        // The save listener gets all eight captured values, including model and the enabled flag,
        // which the second action never receives.
        saveButton.setOnClickListener(new EditSaveListener(model, enabledFlag, saveButton, uiHelper, styleOption, titleText, count, target));
        container.addView(saveButton, new LinearLayout.LayoutParams(-1, -2));
        // With showRestore false the method stops here, and the save button is the only child
        // added.
        if (!this.showRestore) {
            return Unit.INSTANCE;
        }
        TextView restoreButton = uiHelper.createText("恢复成教务里的教室", 13.0f, -7697778, false);
        restoreButton.setGravity(17);
        restoreButton.setPadding(0, uiHelper.dp(12.0f), 0, uiHelper.dp(2.0f));
        TimetableView.attachPressFeedback(restoreButton, 0.95f);
        restoreButton.setOnClickListener(new MultiActionClickListener(restoreButton, titleText, uiHelper, count, target, styleOption));
        container.addView(restoreButton, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }
}
