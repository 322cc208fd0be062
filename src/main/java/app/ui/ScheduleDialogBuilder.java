/*
 * Builds the body of the manual course-entry form inside the layout it receives. It adds a text
 * card whose three fields are stored in the `Ref.ObjectRef` holders, a weekday row, a grid of section
 * chips, a grid of week chips from 1 to 20, and a row of colour swatches. Each chip gets a click
 * listener that shares the `Ref.IntRef` selections and the list of its sibling chips, so a click
 * can update the value and restyle the whole group. After all chips exist, the current holder
 * values are painted as highlights, so reopening the form shows the earlier choice.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import util.Strings;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ScheduleDialogBuilder implements Function1 {
    public final TimetableView fragment;
    public final Ref.ObjectRef nameInput;
    public final Ref.ObjectRef teacherInput;
    public final Ref.ObjectRef roomInput;
    public final Ref.IntRef weekdays;
    public final Ref.IntRef startSection;
    public final Ref.IntRef endSection;
    public final Ref.IntRef startWeek;
    public final Ref.IntRef endWeek;
    public final Ref.IntRef colorHolder;
    public final Ref.IntRef sectionHolder;
    public final Ref.IntRef weekHolder;

    public ScheduleDialogBuilder(TimetableView fragment, Ref.ObjectRef nameInput, Ref.ObjectRef teacherInput, Ref.ObjectRef roomInput, Ref.IntRef weekdays, Ref.IntRef startSection, Ref.IntRef endSection, Ref.IntRef startWeek, Ref.IntRef endWeek, Ref.IntRef colorHolder, Ref.IntRef sectionHolder, Ref.IntRef weekHolder) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.teacherInput = teacherInput;
        this.roomInput = roomInput;
        this.weekdays = weekdays;
        this.startSection = startSection;
        this.endSection = endSection;
        this.startWeek = startWeek;
        this.endWeek = endWeek;
        this.colorHolder = colorHolder;
        this.sectionHolder = sectionHolder;
        this.weekHolder = weekHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        LinearLayout linearLayout = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(linearLayout, "body");
        TimetableView fragment = this.fragment;
        linearLayout.addView((View) TimetableView.createLegendItem(1, 12, "\u624b\u52a8\u6dfb\u8bfe", fragment));
        LinearLayout linearLayout2 = new LinearLayout(fragment.getContext());
        // Orientation 1 is vertical and 0 is horizontal.
        linearLayout2.setOrientation(1);
        linearLayout2.setBackground(fragment.roundRect(527988864, 16.0f));
        linearLayout2.setPadding(fragment.dp(15.0f), fragment.dp(2.0f), fragment.dp(15.0f), fragment.dp(2.0f));
        EditText editText = (EditText) TimetableView.createInputRow(fragment, linearLayout2, "\u8bfe\u7a0b\u540d", "\u6bd4\u5982\uff1a\u7fbd\u6bdb\u7403\u793e\u56e2\u8bfe");
        // Storing the field in the shared holder lets whoever owns the holder read the typed text
        // later.
        this.nameInput.element = editText;
        EditText editText2 = (EditText) TimetableView.createInputRow(fragment, linearLayout2, "\u8001\u5e08", "\u9009\u586b");
        this.teacherInput.element = editText2;
        EditText editText3 = (EditText) TimetableView.createInputRow(fragment, linearLayout2, "\u6559\u5ba4", "\u9009\u586b");
        this.roomInput.element = editText3;
        // -1 and -2 are the platform's `MATCH_PARENT` and `WRAP_CONTENT` values, passed to the
        // helper together with the parent body and the card.
        Strings.addRowWithParams(-1, -2, linearLayout, linearLayout2);
        linearLayout.addView((View) fragment.createHeading("\u661f\u671f"));
        LinearLayout linearLayout3 = new LinearLayout(fragment.getContext());
        linearLayout3.setOrientation(0);
        ArrayList arrayList = new ArrayList();
        // `weekdayChars` is read at indexes 0 to 6, so it must hold at least seven entries.
        for (int i = 0; i < 7; i++) {
            TextView textView = fragment.createText(Strings.concat("\u5468", fragment.weekdayChars[i]), 13.0f, -14935010, true);
            // Gravity 17 is `CENTER`.
            textView.setGravity(17);
            textView.setBackground(fragment.roundRect(527988864, 999.0f));
            textView.setPadding(fragment.dp(6.0f), fragment.dp(7.0f), fragment.dp(6.0f), fragment.dp(7.0f));
            textView.setMinimumHeight(fragment.dp(34.0f));
            TimetableView.attachPressFeedback(textView, 0.92f);
            arrayList.add(textView);
            // Zero width with weight 1 makes every chip in the row share the width equally. The
            // start margin is skipped on the first chip, so the row stays flush.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            if (i > 0) {
                layoutParams.setMarginStart(fragment.dp(5.0f));
            }
            linearLayout3.addView((View) textView, layoutParams);
            // The listener receives the list while it is still being filled. By the time a click
            // can happen all seven chips are in it.
            textView.setOnClickListener(new PositionClickListener(this.weekdays, i, fragment, arrayList, 0));
        }
        Strings.addRowWithParams(-1, -2, linearLayout, linearLayout3);
        linearLayout.addView((View) fragment.createHeading("\u8282\u6b21\uff08\u5148\u70b9\u5f00\u59cb\u8282\uff0c\u518d\u70b9\u7ed3\u675f\u8282\uff09"));
        LinearLayout linearLayout4 = new LinearLayout(fragment.getContext());
        linearLayout4.setOrientation(1);
        ArrayList arrayList2 = new ArrayList();
        int size = PeriodTimes.periodTimes.size();
        // Row references survive across loop passes, so each chip is added to the row opened most
        // recently.
        LinearLayout linearLayout5 = null;
        LinearLayout linearLayout6 = null;
        // Four section buttons per row.
        for (int i2 = 1; i2 <= size; i2++) {
            // A new row opens every fourth chip. For example, 10 periods give rows of 4, 4 and 2,
            // and the two chips in the last row each take half the width because of their weights.
            if ((i2 - 1) % 4 == 0) {
                LinearLayout linearLayout7 = new LinearLayout(fragment.getContext());
                linearLayout7.setOrientation(0);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                if (i2 > 1) {
                    layoutParams2.topMargin = fragment.dp(7.0f);
                }
                linearLayout4.addView((View) linearLayout7, layoutParams2);
                linearLayout5 = linearLayout7;
            }
            TextView textView2 = fragment.createText(Strings.wrapInt(i2, "\u7b2c ", " \u8282"), 12.5f, -14935010, true);
            textView2.setGravity(17);
            textView2.setBackground(fragment.roundRect(527988864, 999.0f));
            textView2.setPadding(fragment.dp(4.0f), fragment.dp(7.0f), fragment.dp(4.0f), fragment.dp(7.0f));
            textView2.setMinimumHeight(fragment.dp(34.0f));
            TimetableView.attachPressFeedback(textView2, 0.92f);
            arrayList2.add(textView2);
            // This assertion always holds, because the first pass (i2 = 1) opens a row.
            Intrinsics.checkNotNull(linearLayout5);
            LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(0, -2, 1.0f);
            if (linearLayout5.getChildCount() > 0) {
                layoutParams22.setMarginStart(fragment.dp(6.0f));
            }
            linearLayout5.addView((View) textView2, layoutParams22);
            // Section chips use mode 0 with `sectionHolder` and the start and end holders. The
            // listener receives the 1-based section number.
            textView2.setOnClickListener(new MultiActionClickListener(this.sectionHolder, this.startSection, i2, this.endSection, fragment, arrayList2, 0));
        }
        Strings.addRowWithParams(-1, -2, linearLayout, linearLayout4);
        linearLayout.addView((View) fragment.createHeading("\u4e0a\u8bfe\u5468\u6b21\uff08\u5148\u70b9\u8d77\u59cb\u5468\uff0c\u518d\u70b9\u7ed3\u675f\u5468\uff09"));
        LinearLayout linearLayout8 = new LinearLayout(fragment.getContext());
        linearLayout8.setOrientation(1);
        ArrayList arrayList3 = new ArrayList();
        // Weeks 1 to 20, ten buttons per row.
        for (int i3 = 1; i3 < 21; i3++) {
            if ((i3 - 1) % 10 == 0) {
                LinearLayout linearLayout9 = new LinearLayout(fragment.getContext());
                linearLayout9.setOrientation(0);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                if (i3 > 1) {
                    layoutParams3.topMargin = fragment.dp(7.0f);
                }
                linearLayout8.addView((View) linearLayout9, layoutParams3);
                linearLayout6 = linearLayout9;
            }
            TextView textView3 = fragment.createText(String.valueOf(i3), 12.5f, -14935010, true);
            textView3.setGravity(17);
            textView3.setBackground(fragment.roundRect(527988864, 999.0f));
            textView3.setPadding(fragment.dp(2.0f), fragment.dp(7.0f), fragment.dp(2.0f), fragment.dp(7.0f));
            textView3.setMinimumHeight(fragment.dp(34.0f));
            TimetableView.attachPressFeedback(textView3, 0.92f);
            arrayList3.add(textView3);
            Intrinsics.checkNotNull(linearLayout6);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -2, 1.0f);
            if (linearLayout6.getChildCount() > 0) {
                layoutParams4.setMarginStart(fragment.dp(5.0f));
            }
            linearLayout6.addView((View) textView3, layoutParams4);
            // Mode 1 tells the shared listener class that these chips set the week range.
            textView3.setOnClickListener(new MultiActionClickListener(this.weekHolder, this.startWeek, i3, this.endWeek, fragment, arrayList3, 1));
        }
        Strings.addRowWithParams(-1, -2, linearLayout, linearLayout8);
        linearLayout.addView((View) fragment.createHeading("\u989c\u8272"));
        LinearLayout linearLayout10 = new LinearLayout(fragment.getContext());
        linearLayout10.setOrientation(0);
        ArrayList arrayList4 = new ArrayList();
        int[] colors = CampusHelper.widgetColors;
        // The loop reads the first ten entries of `widgetColors`, so the array must hold at least
        // ten.
        for (int i4 = 0; i4 < 10; i4++) {
            int color = colors[i4];
            FrameLayout frameLayout = new FrameLayout(fragment.getContext());
            frameLayout.setBackground(TimetableView.circleDrawable(color));
            TimetableView.attachPressFeedback(frameLayout, 0.88f);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(fragment.dp(34.0f), fragment.dp(34.0f));
            layoutParams5.setMarginEnd(fragment.dp(10.0f));
            linearLayout10.addView((View) frameLayout, layoutParams5);
            arrayList4.add(frameLayout);
            // The swatch passes the colour value itself, not its index, so the holder stores a
            // colour.
            frameLayout.setOnClickListener(new PositionClickListener(this.colorHolder, color, fragment, arrayList4, 1));
        }
        Strings.addRowWithParams(-1, -2, linearLayout, linearLayout10);
        // Runs after every list is complete, so each highlight call can restyle its whole group
        // from the starting holder values.
        fragment.highlightTab(arrayList, this.weekdays.element);
        fragment.highlightRange(arrayList2, this.startSection.element, this.endSection.element);
        fragment.highlightRange(arrayList3, this.startWeek.element, this.endWeek.element);
        fragment.highlightSwatch(arrayList4, this.colorHolder.element);
        return Unit.INSTANCE;
    }
}
