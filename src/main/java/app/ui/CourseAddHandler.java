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

public final class CourseAddHandler implements h1.l_2 {
    public final i1.o_2 sectionHolder;
    public final i1.m_2 weekHolder;
    public final i1.m_2 startHolder;
    public final i1.o_2 courseRef;
    public final i1.o_2 dayHolder;
    public final i1.m_2 endHolder;
    /**
     * Supplies the text, background, sizing and press-feedback helpers, and is also handed to the
     * save listener.
     */
    public final TimetableView helper;
    public final i1.m_2 periodHolder;

    public CourseAddHandler(TimetableView timetableView, i1.o_2 courseRef, i1.m_2 startHolder, i1.m_2 endHolder, i1.m_2 weekHolder, i1.m_2 periodHolder, i1.m_2 placeHolder, i1.o_2 dayHolder, i1.o_2 sectionHolder) {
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

    public final i1.m_2 placeHolder;

    @Override
    public final Object j(Object obj) {
        ViewGroup linearLayout = (LinearLayout) obj;
        i1.h_2.e(linearLayout, "f");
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
        return v0.i_2.a;
    }
}
