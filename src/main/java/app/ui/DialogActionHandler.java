/*
 * Implements one Kotlin Function1 whose behaviour is picked by kind, so a single class serves four
 * dialog callbacks: building a confirm button, building the list of manually added courses,
 * forwarding download progress, and applying a picked date. host and payload are untyped and are
 * cast inside each branch, so the caller must pair each kind with matching objects or the cast
 * throws ClassCastException. Every branch returns Unit.
 */
package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import java.time.LocalDate;
import java.util.ArrayList;

import tasks.ActionRunnable;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import util.Strings;
import kotlin.ranges.RangesKt;

public final class DialogActionHandler implements Function1 {
    /**
     * Selects the branch in invoke: 0, 1 and 2 are explicit cases, and every other value takes the
     * date-picking branch.
     */
    public final int kind;
    /**
     * Cast per kind: host is a TimetableView, MainActivity or DatePickerCallback, and payload is a
     * Ref.IntRef, course list, ProgressUpdater or Dialog.
     */
    public final Object host;
    public final Object payload;

    public DialogActionHandler(int kind, Object host, Object payload) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        final Object payload = this.payload;
        final Object host = this.host;
        switch (kind) {
            case 0:
                TimetableView timetableView = (TimetableView) host;
                // The IntRef is handed to the button's listener rather than read here, so its
                // current value can be read when the button is tapped.
                final Ref.IntRef intRef = (Ref.IntRef) payload;
                LinearLayout linearLayout = (LinearLayout) arg;
                Intrinsics.checkNotNullParameter(linearLayout, "f");
                TextView createText = timetableView.createText("就用这个身份", 16.0f, -1, true);
                // Gravity 17 centres the label, and LayoutParams(-1, -2) below makes the button
                // MATCH_PARENT wide and WRAP_CONTENT high.
                createText.setGravity(17);
                createText.setBackground(timetableView.roundRect(-13607174, 15.0f));
                createText.setMinimumHeight(timetableView.dp(50.0f));
                TimetableView.attachPressFeedback(createText, 0.97f);
                createText.setOnClickListener(new DialogChoiceListener(createText, intRef, timetableView, 0));
                linearLayout.addView(createText, new LinearLayout.LayoutParams(-1, -2));
                return unit;
            case 1:
                TimetableView timetableView2 = (TimetableView) host;
                ArrayList arrayList = (ArrayList) payload;
                final LinearLayout linearLayout2 = (LinearLayout) arg;
                Intrinsics.checkNotNullParameter(linearLayout2, "body");
                linearLayout2.addView(TimetableView.createLegendItem(3, 12, "我添加的课", timetableView2));
                // The subtitle shows a fixed hint for an empty list; otherwise it shows the course
                // count built by Strings.wrapInt from the list size.
                TextView textView = timetableView2.createText(arrayList.isEmpty() ? "还没有手动添加的课" : Strings.wrapInt(arrayList.size(), "共 ", " 门 · 点右边可以删"), 12.5f, -7697778, false);
                textView.setPadding(0, timetableView2.dp(2.0f), 0, timetableView2.dp(14.0f));
                linearLayout2.addView(textView);
                LinearLayout linearLayout3 = new LinearLayout(timetableView2.getContext());
                linearLayout3.setOrientation(1);
                int size = arrayList.size();
                int position = 0;
                int index = 0;
                while (position < size) {
                    final CustomCourse customCourse = (CustomCourse) arrayList.get(position);
                    position++;
                    int nextIndex = index + 1;
                    // index only turns negative after int overflow, which the Kotlin helper
                    // reports as an exception; the throw null after it is never reached.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    LinearLayout linearLayout4 = new LinearLayout(timetableView2.getContext());
                    linearLayout4.setOrientation(0);
                    linearLayout4.setGravity(16);
                    linearLayout4.setBackground(timetableView2.roundRect(527988864, 15.0f));
                    linearLayout4.setPadding(timetableView2.dp(15.0f), timetableView2.dp(13.0f), timetableView2.dp(15.0f), timetableView2.dp(13.0f));
                    linearLayout4.setMinimumHeight(timetableView2.dp(54.0f));
                    LinearLayout linearLayout5 = new LinearLayout(timetableView2.getContext());
                    linearLayout5.setOrientation(1);
                    linearLayout5.addView(timetableView2.createText(customCourse.name, 15.0f, -14935010, true));
                    String weekday = timetableView2.weekdayChars[RangesKt.coerceIn(customCourse.day, 0, 6)];
                    int start = customCourse.period;
                    // The end section is start + sectionCount - 1, so a course starting at section
                    // 3 that lasts 2 sections reads 第 3–4 节.
                    linearLayout5.addView(timetableView2.createText("周" + weekday + " 第 " + start + "–" + ((customCourse.span + start) - 1) + " 节 · " + customCourse.room, 12.0f, -7697778, false));
                    // Width 0 with weight 1 gives the text column all the leftover width, which
                    // keeps the delete button at the row's right edge.
                    linearLayout4.addView(linearLayout5, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    final TextView createText2 = timetableView2.createText("删除", 12.5f, -1750963, true);
                    createText2.setGravity(17);
                    createText2.setBackground(timetableView2.roundRect(535119949, 999.0f));
                    createText2.setPadding(timetableView2.dp(12.0f), timetableView2.dp(6.0f), timetableView2.dp(12.0f), timetableView2.dp(6.0f));
                    TimetableView.attachPressFeedback(createText2, 0.94f);
                    // The delete listener receives the course itself, so each button is bound to
                    // its own row's entry.
                    createText2.setOnClickListener(new DialogChoiceListener(createText2, timetableView2, customCourse));
                    linearLayout4.addView(createText2, new LinearLayout.LayoutParams(-2, -2));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    // Only rows after the first get an 8 dp top margin, so the list starts flush
                    // under the subtitle.
                    if (index > 0) {
                        layoutParams.topMargin = timetableView2.dp(8.0f);
                    }
                    linearLayout3.addView(linearLayout4, layoutParams);
                    index = nextIndex;
                }
                Strings.addRowWithParams(-1, -2, linearLayout2, linearLayout3);
                return unit;
            case 2:
                MainActivity mainActivity = (MainActivity) host;
                ProgressUpdater progressUpdater = (ProgressUpdater) payload;
                DownloadProgress downloadProgress = (DownloadProgress) arg;
                int color = MainActivity.accentColor;
                Intrinsics.checkNotNullParameter(downloadProgress, "progress");
                // The update is posted through runOnUiThread so ActionRunnable touches the views
                // on the main thread, whichever thread delivered the progress.
                mainActivity.runOnUiThread(new ActionRunnable(11, progressUpdater, downloadProgress));
                return unit;
            default:
                DatePickerCallback datePickerBuilder2 = (DatePickerCallback) host;
                Dialog dialog = (Dialog) payload;
                LocalDate localDate = (LocalDate) arg;
                Intrinsics.checkNotNullParameter(localDate, "day");
                // The day is passed to DatePickerCallback before the dialog closes.
                datePickerBuilder2.invoke(localDate);
                dialog.dismiss();
                return unit;
        }
    }
}
