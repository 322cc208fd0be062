/*
 * Fills the body of the edit-classroom dialog with a heading, a line naming the course, weekday
 * and periods, and a one-line text field preset to the course's current room. invoke adds these
 * views in that order. It stores the created EditText in holder, so code sharing that Ref can read
 * the entered room once the body has been built.
 */
package app.ui;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** 修改教室对话框的内容：标题、课程信息和教室输入框。 */
public final class ClassroomEditRow implements Function1<LinearLayout, Unit> {
    public ClassroomEditRow(TimetableView helper, CourseCell course, int dayIndex, EventSlot period, Ref.ObjectRef<EditText> holder) {
        this.helper = helper;
        this.course = course;
        this.dayIndex = dayIndex;
        this.period = period;
        this.holder = holder;
    }

    public final TimetableView helper;
    public final CourseCell course;
    public final int dayIndex;
    public final EventSlot period;
    public final Ref.ObjectRef<EditText> holder;

    public final Unit invoke(LinearLayout body) {
        body.addView(TimetableView.createLegendItem(8, 12, "修改教室", helper));
        // period.startPeriod is printed as the first period and period.endPeriod as the last, so
        // startPeriod 3 and endPeriod 4 read as 第 3–4 节. dayIndex must be a valid index into weekdayChars.
        TextView meta = helper.createText(this.course.name + " · 周" + helper.weekdayChars[this.dayIndex] + " 第 " + this.period.startPeriod + "–" + this.period.endPeriod + " 节", 12.5F, -7697778, false);
        meta.setPadding(0, helper.dp(3.0F), 0, helper.dp(14.0F));
        body.addView(meta);
        LinearLayout field = new LinearLayout(helper.getContext());
        field.setOrientation(0);
        field.setGravity(16);
        field.setBackground(helper.roundRect(527988864, 14.0F));
        field.setPadding(helper.dp(14.0F), 0, helper.dp(14.0F), 0);
        field.setMinimumHeight(helper.dp(52.0F));
        EditText input = new EditText(helper.getContext());
        input.setHint("填教室，空着就是未安排");
        input.setText(this.course.room);
        // Puts the cursor after the preset room, so typing continues the existing text instead of
        // starting before it.
        input.setSelection(input.getText().length());
        input.setTextSize(2, 15.0F);
        input.setTextColor(-14935010);
        input.setHintTextColor(-5329230);
        input.setBackgroundColor(0);
        input.setPadding(0, helper.dp(12.0F), 0, helper.dp(12.0F));
        input.setInputType(1);
        input.setMaxLines(1);
        input.setImportantForAutofill(2);
        this.holder.element = input;
        // Width 0 with weight 1 lets the input take all the horizontal space left inside the
        // padded field.
        field.addView(input, new LinearLayout.LayoutParams(0, -2, 1.0F));
        body.addView(field, new LinearLayout.LayoutParams(-1, -2));
        return Unit.INSTANCE;
    }
}
