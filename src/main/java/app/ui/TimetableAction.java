/*
 * Runs one timetable command on its TimetableView owner, with the type fixed at construction
 * choosing which. Several types share behaviour: 0 and 10 open a sheet of custom courses loaded
 * through CampusHelper, 1 and 13 open the stage picker, 2 and 14 the date picker, and 7 and 12
 * call switchTerm. Type 9 opens a three-option season sheet with the stored mode preselected.
 * Any type below 0 or above 14 dismisses the open sheet and posts a follow-up task after a delay.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TimetableAction implements kotlin.jvm.functions.Function0 {
    public final int type;
    public final TimetableView owner;

    public TimetableAction(int type, TimetableView owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0:
            {
                TimetableView owner = this.owner;
                Context context = owner.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                // The course list is loaded again on every run and handed to a DialogActionHandler
                // with code 1.
                ArrayList list = CampusHelper.loadCustomCourses(context);
                TimetableView.showSheetDefault(owner, new DialogActionHandler(1, owner, list), null, 6);
                break;
            }
            case 1:
                this.owner.showStagePicker();
                break;
            case 2:
                this.owner.showAddCourseForm();
                break;
            case 3:
                TimetableView.showGridMode(this.owner);
                break;
            case 4:
                TimetableView.showListMode(this.owner);
                break;
            case 5:
                // Types 5 and 6 pass -1 and 1 to stepGridWeek, moving the grid one week back or
                // forward.
                this.owner.stepGridWeek(-1);
                break;
            case 6:
                this.owner.stepGridWeek(1);
                break;
            case 7:
                this.owner.switchTerm();
                break;
            case 8:
                this.owner.showStartDatePicker();
                break;
            case 9:
            {
                // Each Triple pairs an Integer key 0, 1 or 2 with a label and a description; these
                // keys line up with the mode values read from preferences below.
                kotlin.Triple[] choices = new kotlin.Triple[3];
                Integer autoKey = 0;
                choices[0] = new kotlin.Triple(autoKey, "\u81ea\u52a8", "5\u67081\u65e5\u20139\u670830\u65e5\u7528\u6625\u590f\u5b63\uff0c10\u67081\u65e5\u2013\u6b21\u5e744\u670830\u65e5\u7528\u79cb\u51ac\u5b63");
                Integer springKey = 1;
                choices[1] = new kotlin.Triple(springKey, "\u6625\u590f\u5b63", "\u7b2c 6 \u8282 14:30 \u8d77 \u00b7 \u7b2c 11 \u8282 19:30 \u8d77");
                Integer autumnKey = 2;
                choices[2] = new kotlin.Triple(autumnKey, "\u79cb\u51ac\u5b63", "\u7b2c 6 \u8282 14:00 \u8d77 \u00b7 \u7b2c 11 \u8282 19:00 \u8d77");
                List list = kotlin.collections.ArraysKt.asList(choices);
                TimetableView owner = this.owner;
                Context context = owner.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                int mode = context.getSharedPreferences("timetable_season", 0).getInt("mode", 0);
                // Any stored mode other than 1 or 2 falls back to 0. For example, a stored 5
                // becomes 0, while a stored 2 stays 2; a missing key already reads as 0.
                int safeMode = mode == 1 || mode == 2 ? mode : 0;
                TimetableView.showSheetDefault(owner, new ScheduleBodyBuilder(owner, list, safeMode), null, 6);
                break;
            }
            case 10:
            {
                TimetableView owner = this.owner;
                Context context = owner.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                ArrayList list = CampusHelper.loadCustomCourses(context);
                TimetableView.showSheetDefault(owner, new DialogActionHandler(1, owner, list), null, 6);
                break;
            }
            case 11:
            {
                TimetableView owner = this.owner;
                TimetableView.showSheetDefault(owner, new TimetableBuilder(8, owner), null, 6);
                break;
            }
            case 12:
                this.owner.switchTerm();
                break;
            case 13:
                this.owner.showStagePicker();
                break;
            case 14:
                this.owner.showAddCourseForm();
                break;
            default:
            {
                TimetableView owner = this.owner;
                // The sheet is dismissed first, and then CourseActionRunnable with code 1 is
                // posted to run on the view 260 ms later.
                owner.dismissSheet();
                owner.postDelayed(new CourseActionRunnable(1, owner), 260L);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
