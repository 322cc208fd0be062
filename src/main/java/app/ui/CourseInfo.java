/*
 * What a course card of the week grid shows: the course's name and its room.
 */
package app.ui;

public final class CourseInfo {
    public final String name;
    public final String room;

    public CourseInfo(String name, String room) {
        this.name = name;
        this.room = room;
    }
}
