/*
 * The school's twelve class periods. Mornings are the same all year; from period 6 on the
 * autumn-winter timetable (10/1–4/30) starts 30 minutes earlier than the spring-summer one
 * (5/1–9/30): period 6 at 14:30 or 14:00, period 11 at 19:30 or 19:00.
 */
package app.ui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PeriodTimes {
    public static final List<PeriodTime> periodTimes = Collections.unmodifiableList(Arrays.asList(
            new PeriodTime(1, "08:00", "08:45", "08:00", "08:45"),
            new PeriodTime(2, "08:50", "09:35", "08:50", "09:35"),
            new PeriodTime(3, "09:55", "10:40", "09:55", "10:40"),
            new PeriodTime(4, "10:45", "11:30", "10:45", "11:30"),
            new PeriodTime(5, "11:35", "12:20", "11:35", "12:20"),
            new PeriodTime(6, "14:30", "15:15", "14:00", "14:45"),
            new PeriodTime(7, "15:20", "16:05", "14:50", "15:35"),
            new PeriodTime(8, "16:25", "17:10", "15:55", "16:40"),
            new PeriodTime(9, "17:15", "18:00", "16:45", "17:30"),
            new PeriodTime(10, "18:05", "18:50", "17:35", "18:20"),
            new PeriodTime(11, "19:30", "20:15", "19:00", "19:45"),
            new PeriodTime(12, "20:20", "21:05", "19:50", "20:35")));

    private PeriodTimes() {
    }
}
