/*
 * Builder callback that adds a full-width, pressable button to the LinearLayout it is given.
 * Clicking the button creates nothing here; the click goes to a CourseSaveListener, which gets the
 * course reference, the start, end, week, period, place, day and section holders, and the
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
    public final Ref.ObjectRef sectionHolder;
    public final Ref.IntRef weekHolder;
    public final Ref.IntRef startHolder;
    public final Ref.ObjectRef courseRef;
    public final Ref.ObjectRef dayHolder;
    public final Ref.IntRef endHolder;
    /**
     * Supplies the text, background, sizing and press-feedback helpers, and is also handed to the
     * save listener.
     */
    public final TimetableView helper;
    public final Ref.IntRef periodHolder;

    public CourseAddHandler(TimetableView timetableView, Ref.ObjectRef courseRef, Ref.IntRef startHolder, Ref.IntRef endHolder, Ref.IntRef weekHolder, Ref.IntRef periodHolder, Ref.IntRef placeHolder, Ref.ObjectRef dayHolder, Ref.ObjectRef sectionHolder) {
        this.helper = timetableView;
        this.courseRef = courseRef;
        this.startHolder = startHolder;
        this.endHolder = endHolder;
        this.weekHolder = weekHolder;
        this.periodHolder = periodHolder;
        this.placeHolder = placeHolder;
        this.dayHolder = dayHolder;
        this.sectionHolder = sectionHolder;
    }

    public final Ref.IntRef placeHolder;

    @Override
    public final Object invoke(Object obj) {
        ViewGroup linearLayout = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(linearLayout, "f");
        TimetableView timetableView = this.helper;
        TextView createText = timetableView.createText("\u6dfb\u52a0\u8fd9\u8282\u8bfe", 16.0f, -1, true);
        createText.setGravity(17);
        // Styled through the view's helpers: a 15dp rounded background and a 50dp minimum height.
        createText.setBackground(timetableView.roundRect(-13607174, 15.0f));
        createText.setMinimumHeight(timetableView.dp(50.0f));
        // Press feedback with factor 0.97 is attached before the click listener.
        TimetableView.attachPressFeedback(createText, 0.97f);
        createText.setOnClickListener(new CourseSaveListener(this.courseRef, createText, this.startHolder, this.endHolder, this.weekHolder, this.periodHolder, this.placeHolder, this.dayHolder, this.sectionHolder, timetableView));
        linearLayout.addView(createText, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }
}
