/*
 * Opens a course's detail sheet again once the classroom of one of its slots was restored
 * (MultiActionClickListener): the same as the reopen that follows a saved classroom.
 */
package app.ui;

public final class SlotReopenAction implements Runnable {
    public final TimetableView view;
    public final int day;
    public final EventSlot slot;
    public final CourseCell cell;

    public SlotReopenAction(TimetableView view, int day, EventSlot slot, CourseCell cell) {
        this.view = view;
        this.day = day;
        this.slot = slot;
        this.cell = cell;
    }

    @Override
    public void run() {
        new CourseTask(view, day, slot, cell).invoke();
    }
}
