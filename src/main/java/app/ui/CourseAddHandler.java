/*
 * Builder callback that adds a full-width, pressable button to the LinearLayout it is given.
 * Clicking the button creates nothing here; the click goes to a CourseSaveListener, which gets the
 * name, weekday, start and end section, start and end week, teacher and room holders, and the
 * TimetableView. The holders are stored at construction and passed on unchanged.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class CourseAddHandler implements Function1 {
    public final Ref.ObjectRef roomHolder;
    public final Ref.IntRef endSectionHolder;
    public final Ref.IntRef weekdayHolder;
    public final Ref.ObjectRef nameHolder;
    public final Ref.ObjectRef teacherHolder;
    public final Ref.IntRef startSectionHolder;
    /**
     * Supplies the text, background, sizing and press-feedback helpers, and is also handed to the
     * save listener.
     */
    public final TimetableView helper;
    public final Ref.IntRef startWeekHolder;

    public CourseAddHandler(TimetableView helper, Ref.ObjectRef nameHolder, Ref.IntRef weekdayHolder, Ref.IntRef startSectionHolder, Ref.IntRef endSectionHolder, Ref.IntRef startWeekHolder, Ref.IntRef endWeekHolder, Ref.ObjectRef teacherHolder, Ref.ObjectRef roomHolder) {
        this.helper = helper;
        this.nameHolder = nameHolder;
        this.weekdayHolder = weekdayHolder;
        this.startSectionHolder = startSectionHolder;
        this.endSectionHolder = endSectionHolder;
        this.startWeekHolder = startWeekHolder;
        this.endWeekHolder = endWeekHolder;
        this.teacherHolder = teacherHolder;
        this.roomHolder = roomHolder;
    }

    public final Ref.IntRef endWeekHolder;

    @Override
    public final Object invoke(Object obj) {
        ViewGroup body = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(body, "f");
        TimetableView helper = this.helper;
        TextView button = helper.createText("\u6dfb\u52a0\u8fd9\u8282\u8bfe", 16.0f, -1, true);
        button.setGravity(17);
        // Styled through the view's helpers: a 15dp rounded background and a 50dp minimum height.
        button.setBackground(helper.roundRect(-13607174, 15.0f));
        button.setMinimumHeight(helper.dp(50.0f));
        // Press feedback with factor 0.97 is attached before the click listener.
        TimetableView.attachPressFeedback(button, 0.97f);
        button.setOnClickListener(new CourseSaveListener(this.nameHolder, button, this.weekdayHolder, this.startSectionHolder, this.endSectionHolder, this.startWeekHolder, this.endWeekHolder, this.teacherHolder, this.roomHolder, helper));
        body.addView(button, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }
}
