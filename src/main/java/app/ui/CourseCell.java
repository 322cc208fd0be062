/*
 * Holds one timetable course entry as an immutable value: name, class, week range, teacher, room,
 * college and a list of extra items. Equality, hashing and the string form all cover the same
 * seven fields, so cells with equal contents compare equal and hash alike. copy$default builds a
 * changed copy in which only room and extras can be replaced, chosen by a bit mask.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CourseCell {
    public final String name;
    public final String className;
    public final WeekRange weeks;
    public final String teacher;
    public final String room;
    public final String college;
    public final List<CourseCell> extras;

    /**
     * The constructor null-checks every reference argument except weeks. hashCode calls
     * weeks.hashCode, so weeks must be non-null before a cell is hashed.
     */
    public CourseCell(String name, String className, WeekRange weeks, String teacher, String room, String college, List extra) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(className, "className");
        Intrinsics.checkNotNullParameter(teacher, "teacher");
        Intrinsics.checkNotNullParameter(room, "room");
        Intrinsics.checkNotNullParameter(college, "college");
        Intrinsics.checkNotNullParameter(extra, "extra");
        this.name = name;
        this.className = className;
        this.weeks = weeks;
        this.teacher = teacher;
        this.room = room;
        this.college = college;
        this.extras = extra;
    }

    /**
     * Returns a new cell that copies self, replacing room and extras only where their mask bit is
     * clear. Example: mask 16 keeps the old room and takes the passed extra, mask 80 (16 plus 64)
     * gives an equal copy, and mask 0 replaces both. Unlike the constructor, it also null-checks
     * weeks.
     */
    public static CourseCell copy$default(CourseCell self, String room, ArrayList extra, int mask) {
        String name = self.name;
        String className = self.className;
        WeekRange weeks = self.weeks;
        String teacher = self.teacher;
        // Bit 16 keeps the current room; otherwise the room argument is used.
        String newRoom = (mask & 16) != 0 ? self.room : room;
        String college = self.college;
        // Bit 64 keeps the current extras; otherwise the extra argument is used.
        List newExtra = (mask & 64) != 0 ? self.extras : extra;
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(className, "className");
        Intrinsics.checkNotNullParameter(weeks, "weeks");
        Intrinsics.checkNotNullParameter(teacher, "teacher");
        Intrinsics.checkNotNullParameter(newRoom, "room");
        Intrinsics.checkNotNullParameter(college, "college");
        Intrinsics.checkNotNullParameter(newExtra, "extra");
        return new CourseCell(name, className, weeks, teacher, newRoom, college, newExtra);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CourseCell)) return false;
        CourseCell o = (CourseCell) obj;
        if (!Intrinsics.areEqual(name, o.name)) return false;
        if (!Intrinsics.areEqual(className, o.className)) return false;
        if (!Intrinsics.areEqual(weeks, o.weeks)) return false;
        if (!Intrinsics.areEqual(teacher, o.teacher)) return false;
        if (!Intrinsics.areEqual(room, o.room)) return false;
        if (!Intrinsics.areEqual(college, o.college)) return false;
        if (!Intrinsics.areEqual(extras, o.extras)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with multiplier 31 in the same order equals compares them, so equal
        // cells always produce the same hash.
        int h = name.hashCode();
        h = h * 31 + className.hashCode();
        h = h * 31 + weeks.hashCode();
        h = h * 31 + teacher.hashCode();
        h = h * 31 + room.hashCode();
        h = h * 31 + college.hashCode();
        h = h * 31 + extras.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "CourseCell(name=" + name + ", className=" + className + ", weeks=" + weeks + ", teacher=" + teacher + ", room=" + room + ", college=" + college + ", extra=" + extras + ")";
    }
}
