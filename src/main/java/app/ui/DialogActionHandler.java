/*
 * Implements one Kotlin Function1 whose behaviour is picked by kind, so a single class serves four
 * dialog callbacks: building a confirm button, building the list of manually added courses,
 * forwarding download progress, and applying a picked date. host and payload are untyped and are
 * cast inside each branch, so the caller must pair each kind with matching objects or the cast
 * throws ClassCastException. Every branch returns Unit.
 */
package app.ui;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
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
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                TimetableView timetableView = (TimetableView) host;
                // The IntRef is handed to the button's listener rather than read here, so its
                // current value can be read when the button is tapped.
                final Ref.IntRef stageRef = (Ref.IntRef) payload;
                LinearLayout body = (LinearLayout) arg;
                Intrinsics.checkNotNullParameter(body, "f");
                TextView confirmButton = timetableView.createText("就用这个身份", 16.0f, -1, true);
                confirmButton.setGravity(Gravity.CENTER);
                confirmButton.setBackground(timetableView.roundRect(-13607174, 15.0f));
                confirmButton.setMinimumHeight(timetableView.dp(50.0f));
                TimetableView.attachPressFeedback(confirmButton, 0.97f);
                confirmButton.setOnClickListener(new DialogChoiceListener(confirmButton, stageRef, timetableView, 0));
                body.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return unit;
            }
            case 1: {
                TimetableView timetableView = (TimetableView) host;
                ArrayList courses = (ArrayList) payload;
                final LinearLayout body = (LinearLayout) arg;
                Intrinsics.checkNotNullParameter(body, "body");
                body.addView(TimetableView.createLegendItem(3, 12, "我添加的课", timetableView));
                // The subtitle shows a fixed hint for an empty list; otherwise it shows the course
                // count built by Strings.wrapInt from the list size.
                TextView subtitle = timetableView.createText(courses.isEmpty() ? "还没有手动添加的课" : Strings.wrapInt(courses.size(), "共 ", " 门 · 点右边可以删"), 12.5f, -7697778, false);
                subtitle.setPadding(0, timetableView.dp(2.0f), 0, timetableView.dp(14.0f));
                body.addView(subtitle);
                LinearLayout list = new LinearLayout(timetableView.getContext());
                list.setOrientation(1);
                int size = courses.size();
                int position = 0;
                int index = 0;
                while (position < size) {
                    final CustomCourse customCourse = (CustomCourse) courses.get(position);
                    position++;
                    int nextIndex = index + 1;
                    // index only turns negative after int overflow, which the Kotlin helper
                    // reports as an exception; the throw null after it is never reached.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    LinearLayout row = new LinearLayout(timetableView.getContext());
                    row.setOrientation(0);
                    row.setGravity(16);
                    row.setBackground(timetableView.roundRect(527988864, 15.0f));
                    row.setPadding(timetableView.dp(15.0f), timetableView.dp(13.0f), timetableView.dp(15.0f), timetableView.dp(13.0f));
                    row.setMinimumHeight(timetableView.dp(54.0f));
                    LinearLayout textColumn = new LinearLayout(timetableView.getContext());
                    textColumn.setOrientation(1);
                    textColumn.addView(timetableView.createText(customCourse.name, 15.0f, -14935010, true));
                    String weekday = timetableView.weekdayChars[RangesKt.coerceIn(customCourse.day, 0, 6)];
                    int start = customCourse.period;
                    // The end section is start + sectionCount - 1, so a course starting at section
                    // 3 that lasts 2 sections reads 第 3–4 节.
                    textColumn.addView(timetableView.createText("周" + weekday + " 第 " + start + "–" + ((customCourse.span + start) - 1) + " 节 · " + customCourse.room, 12.0f, -7697778, false));
                    // Width 0 with weight 1 gives the text column all the leftover width, which
                    // keeps the delete button at the row's right edge.
                    row.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    final TextView deleteButton = timetableView.createText("删除", 12.5f, -1750963, true);
                    deleteButton.setGravity(17);
                    deleteButton.setBackground(timetableView.roundRect(535119949, 999.0f));
                    deleteButton.setPadding(timetableView.dp(12.0f), timetableView.dp(6.0f), timetableView.dp(12.0f), timetableView.dp(6.0f));
                    TimetableView.attachPressFeedback(deleteButton, 0.94f);
                    // The delete listener receives the course itself, so each button is bound to
                    // its own row's entry.
                    deleteButton.setOnClickListener(new DialogChoiceListener(deleteButton, timetableView, customCourse));
                    row.addView(deleteButton, new LinearLayout.LayoutParams(-2, -2));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    // Only rows after the first get an 8 dp top margin, so the list starts flush
                    // under the subtitle.
                    if (index > 0) {
                        layoutParams.topMargin = timetableView.dp(8.0f);
                    }
                    list.addView(row, layoutParams);
                    index = nextIndex;
                }
                Strings.addRowWithParams(-1, -2, body, list);
                return unit;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) host;
                ProgressUpdater progressUpdater = (ProgressUpdater) payload;
                DownloadProgress downloadProgress = (DownloadProgress) arg;
                Intrinsics.checkNotNullParameter(downloadProgress, "progress");
                // The update is posted through runOnUiThread so ActionRunnable touches the views
                // on the main thread, whichever thread delivered the progress.
                mainActivity.runOnUiThread(new ActionRunnable(11, progressUpdater, downloadProgress));
                return unit;
            }
            default: {
                DatePickerCallback onDatePicked = (DatePickerCallback) host;
                Dialog dialog = (Dialog) payload;
                LocalDate localDate = (LocalDate) arg;
                Intrinsics.checkNotNullParameter(localDate, "day");
                // The day is passed to DatePickerCallback before the dialog closes.
                onDatePicked.invoke(localDate);
                dialog.dismiss();
                return unit;
            }
        }
    }
}
