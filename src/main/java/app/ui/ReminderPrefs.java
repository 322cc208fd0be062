/*
 * Reads the default reminder lead time and labels minute counts in Chinese.
 */
package app.ui;

import android.content.Context;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import util.Strings;

/**
 * 日程提醒偏好设置
 */
public abstract class ReminderPrefs {
    public static final int defaultIndex;

    static {
        defaultIndex = 0;
        ArraysKt.asList(new Integer[]{0, 5, 10, 15, 30, 60});
    }

    public static int getDefaultLeadMinutes(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Falls back to 10 minutes when no value is stored.
        return context.getSharedPreferences("todo_reminders", 0).getInt("default_lead_min", 10);
    }

    public static String formatLeadTime(int minutes) {
        if (minutes <= 0) {
            return "准时提醒";
        }
        // Non-whole hours above 60 get both units, e.g. 90 gives 提前 1 小时 30 分; 120 takes the
        // whole-hour branch with 2, and 45 takes the minutes branch.
        int extraMinutes = minutes % 60;
        if (extraMinutes == 0) {
            return Strings.wrapInt(minutes / 60, "提前 ", " 小时");
        }
        if (minutes > 60) {
            return "提前 " + (minutes / 60) + " 小时 " + extraMinutes + " 分";
        }
        return Strings.wrapInt(minutes, "提前 ", " 分钟");
    }
}
