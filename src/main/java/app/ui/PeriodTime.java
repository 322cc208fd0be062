/*
 * One class period of the school day: its number, and its start and end clock times in the
 * spring-summer timetable (A) and the autumn-winter one (B). section is the period's time span as
 * the timetable rows label it.
 */
package app.ui;

public final class PeriodTime {
    public final int index;
    public final String startA;
    public final String endA;
    public final String startB;
    public final String endB;
    public final String section;

    public PeriodTime(int index, String startA, String endA, String startB, String endB) {
        this.index = index;
        this.startA = startA;
        this.endA = endA;
        this.startB = startB;
        this.endB = endB;
        this.section = startA.equals(startB) ? startA + "-" + endA : startA + "-" + endA + " / " + startB + "-" + endB;
    }
}
