/*
 * One todo the user keeps, a row of the user_todos table (TodoDbHelper): id, title, due time
 * (0 = none), done time (0 = open), creation time, the reminder lead in minutes (null = the
 * default lead), the place and the minutes to arrive early. A due time of exactly midnight is a
 * whole-day todo: it counts as overdue only once that day has passed.
 */
package app.ui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public final class UserTodo {
    public final String id;
    public final String title;
    public final long dueAt;
    public final long doneAt;
    public final long createdAt;
    public final Integer leadMinutes;
    public final String place;
    public final int prepMin;

    public UserTodo(String id, String title, long dueAt, long doneAt, long createdAt, Integer leadMinutes, String place, int prepMin) {
        this.id = id;
        this.title = title;
        this.dueAt = dueAt;
        this.doneAt = doneAt;
        this.createdAt = createdAt;
        this.leadMinutes = leadMinutes;
        this.place = place;
        this.prepMin = prepMin;
    }

    public boolean isDone() {
        return doneAt > 0L;
    }

    public boolean hasDueTime() {
        return dueAt > 0L;
    }

    public boolean isOverdue() {
        if (isDone() || !hasDueTime()) {
            return false;
        }
        long now = System.currentTimeMillis();
        ZonedDateTime due = Instant.ofEpochMilli(dueAt).atZone(ZoneId.systemDefault());
        if (due.getHour() == 0 && due.getMinute() == 0) {
            return due.toLocalDate().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() <= now;
        }
        return dueAt < now;
    }

    /** When the reminder is due: the due time less this todo's lead, or the default lead if it has none. */
    public long reminderTime(int defaultLead) {
        int lead = leadMinutes != null ? leadMinutes : defaultLead;
        return dueAt - Math.max(lead, 0) * 60000L;
    }
}
