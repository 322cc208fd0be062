/*
 * Fills a sheet body with a titled vertical list of term options for a TimetableView, one row per
 * TermInfo in terms. The row whose code equals currentCode is marked as selected. It is invoked with the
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
    public final TimetableView owner;
    public final Object terms;
    public final String currentCode;

    public SemesterPickerBuilder(TimetableView owner, List terms, String currentCode) {
        this.owner = owner;
        this.terms = terms;
        this.currentCode = currentCode;
    }

    @Override
    public final Object invoke(Object bodyObj) {
        LinearLayout sheetBody = (LinearLayout) bodyObj;
        Intrinsics.checkNotNullParameter(sheetBody, "body");
        sheetBody.addView(TimetableView.createLegendItem(11, 12, "选择学期", owner));
        LinearLayout termList = new LinearLayout(owner.getContext());
        termList.setOrientation(1);
        // index counts positions so that only rows after the first get the 8 dp top margin. The
        // negative check catches the counter overflowing past Integer.MAX_VALUE, which ends in a
        // throw.
        Iterator iterator = ((Iterable) this.terms).iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            TermInfo termInfo = (TermInfo) item;
            String label = termInfo.name;
            String code = termInfo.code;
            // When StringsKt.isBlank returns true for the term's name, the code is used as the row label
            // instead.
            if (kotlin.text.StringsKt.isBlank(label)) {
                label = code;
            }
            // Each row's click handler is a TermPickAction built with the view and this row's TermInfo,
            // so it is bound to the term it displays.
            LinearLayout row = owner.createTermOption(label, code, code.equals(this.currentCode), new TermPickAction(owner, termInfo));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            if (index > 0) {
                layoutParams.topMargin = owner.dp(8.0f);
            }
            termList.addView(row, layoutParams);
            index = nextIndex;
        }
        Strings.addRowWithParams(-1, -2, sheetBody, termList);
        return Unit.INSTANCE;
    }
}
