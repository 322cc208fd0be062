/*
 * Fills a vertical body layout with a legend item, a hint text and one tappable row per item,
 * highlighting the row whose point equals selected. Each item is a Triple read as point id (first),
 * title (second) and summary (third). Every row gets a click listener carrying its Triple, plus press
 * feedback from TimetableView.
 */
package app.ui;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class ScheduleBodyBuilder implements Function1 {
    public final TimetableView helper;
    public final List items;
    public final int selected;

    public ScheduleBodyBuilder(TimetableView helper, List items, int selected) {
        this.helper = helper;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public final Object invoke(Object bodyObj) {
        LinearLayout body = (LinearLayout) bodyObj;
        Intrinsics.checkNotNullParameter(body, "body");
        body.addView(TimetableView.createLegendItem(7, 12, "上课时间", helper));
        TextView hint = helper.createText("学校只有这两套作息，上午完全相同，下午和晚上秋冬季提前 30 分钟。", 12.5f, -7697778, false);
        hint.setPadding(0, helper.dp(4f), 0, helper.dp(14f));
        hint.setLineSpacing(helper.dp(2f), 1f);
        body.addView(hint);
        int index = 0;
        for (Object item : this.items) {
            int nextIndex = index + 1;
            // index starts at 0 and only grows, so this branch runs only after it wraps past
            // Integer.MAX_VALUE.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Triple choice = (Triple) item;
            int point = ((Number) choice.getFirst()).intValue();
            // isSelected marks the selected row and decides the border color, the 1.6 versus 0.5 stroke
            // width, the filled mark and the check icon.
            boolean isSelected = this.selected == point;
            LinearLayout row = new LinearLayout(helper.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(helper.dp(14f), helper.dp(12f), helper.dp(14f), helper.dp(12f));
            row.setBackground(helper.roundRectWithStroke(-1, 14f, isSelected ? -13607174 : 524041283, isSelected ? 1.6f : 0.5f));
            LinearLayout copy = new LinearLayout(helper.getContext());
            copy.setOrientation(LinearLayout.VERTICAL);
            copy.addView(helper.createText((String) choice.getSecond(), 16f, -14935010, true));
            TextView summary = helper.createText((String) choice.getThird(), 11.5f, -7697778, false);
            summary.setPadding(0, helper.dp(3f), 0, 0);
            copy.addView(summary);
            // Zero width with weight 1 lets the text column take all space left after the fixed 21
            // dp mark; -2 is WRAP_CONTENT.
            LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(0, -2, 1f);
            row.addView(copy, copyParams);

            FrameLayout mark = new FrameLayout(helper.getContext());
            mark.setBackground(isSelected ? helper.roundRect(-13607174, 999f) : helper.roundRectWithStroke(-1, 999f, -5329230, 1.6f));
            if (isSelected) {
                IconView check = new IconView(helper.getContext(), 12, -1);
                // Centers the 11 dp check inside the 21 dp mark.
                FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(helper.dp(11f), helper.dp(11f), Gravity.CENTER);
                mark.addView(check, checkParams);
            }
            LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(helper.dp(21f), helper.dp(21f));
            markParams.setMarginStart(helper.dp(10f));
            row.addView(mark, markParams);
            row.setOnClickListener(new ActionClickListener5(0, helper, choice));
            TimetableView.attachPressFeedback(row, 0.985f);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            // Only rows after the first get a 9 dp top margin, so the space appears between rows
            // and not above the first.
            if (index > 0) rowParams.topMargin = helper.dp(9f);
            body.addView(row, rowParams);
            index = nextIndex;
        }
        return Unit.INSTANCE;
    }
}
