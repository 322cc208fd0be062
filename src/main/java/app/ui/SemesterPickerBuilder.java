/*
 * Fills a sheet body with a titled vertical list of term options for a TimetableView, one row per
 * TermInfo in term1. The row whose code equals term2 is marked as selected. It is invoked with the
 * sheet's LinearLayout and returns Unit.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import util.Strings;

public final class SemesterPickerBuilder implements Function1 {
    public final TimetableView this$0;
    public final Object term1;
    public final String term2;

    public SemesterPickerBuilder(TimetableView timetableView, List list, String str) {
        this.this$0 = timetableView;
        this.term1 = list;
        this.term2 = str;
    }

    @Override
    public final Object invoke(Object obj) {
        LinearLayout sheetBody = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(sheetBody, "body");
        TimetableView timetableView = this.this$0;
        sheetBody.addView(TimetableView.createLegendItem(11, 12, "选择学期", timetableView));
        LinearLayout linearLayout = new LinearLayout(timetableView.getContext());
        linearLayout.setOrientation(1);
        // i counts positions so that only rows after the first get the 8 dp top margin. The
        // negative check catches the counter overflowing past Integer.MAX_VALUE, which ends in a
        // throw.
        Iterator iterator = ((Iterable) this.term1).iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Object obj2 = iterator.next();
            int i2 = i + 1;
            if (i < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            TermInfo termInfo = (TermInfo) obj2;
            String str2 = termInfo.name;
            String str3 = termInfo.code;
            // When StringsKt.isBlank returns true for the term's name, the code is used as the row label
            // instead.
            if (kotlin.text.StringsKt.isBlank(str2)) {
                str2 = str3;
            }
            // Each row's click handler is a TermPickAction built with the view and this row's TermInfo,
            // so it is bound to the term it displays.
            LinearLayout linearLayout2 = timetableView.createTermOption(str2, str3, str3.equals(this.term2), new TermPickAction(timetableView, termInfo));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            if (i > 0) {
                layoutParams.topMargin = timetableView.dp(8.0f);
            }
            linearLayout.addView(linearLayout2, layoutParams);
            i = i2;
        }
        Strings.addRowWithParams(-1, -2, sheetBody, linearLayout);
        return Unit.INSTANCE;
    }
}
