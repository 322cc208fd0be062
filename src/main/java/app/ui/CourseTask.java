/*
 * Follow-up actions of a course's detail sheet, picked by kind. Kind 0 (the classroom row's 修改)
 * opens the edit-classroom sheet for the slot: ClassroomEditRow with SaveButtonPanel, whose
 * restore action is offered only while the room differs from the system's. Kind 1 (a tap on
 * another course of the same slot) opens that course's detail. Kind 2 (after a classroom was
 * saved) opens the detail of the edited course again, read from the rebuilt timetable.
 */
package app.ui;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function1;

public final class CourseTask implements Function0 {
    public final int kind;
    public final TimetableView view;
    public final CourseCell cell;
    public final EventSlot slot;
    public final int day;

    public CourseTask(TimetableView view, CourseCell cell, EventSlot slot, int day, int kind) {
        this.kind = kind;
        this.view = view;
        this.cell = cell;
        this.slot = slot;
        this.day = day;
    }

    public CourseTask(CourseCell cell, EventSlot slot, TimetableView view, int day) {
        this(view, cell, slot, day, 1);
    }

    public CourseTask(TimetableView view, int day, EventSlot slot, CourseCell cell) {
        this(view, cell, slot, day, 2);
    }

    @Override
    public Object invoke() {
        TimetableView view = this.view;
        switch (kind) {
            case 0: {
                Context context = view.getContext();
                Ref.ObjectRef<EditText> holder = new Ref.ObjectRef<>();
                String key = TimetableView.roomKey(cell.name, day, slot.startPeriod);
                boolean custom = view.isCustomCourse(cell.name, day, slot.startPeriod);
                // Only a room the user changed can go back to the one the academic system gave.
                boolean restorable = !custom && CampusHelper.loadCourseRoomFixes(context).containsKey(key);
                ClassroomEditRow body = new ClassroomEditRow(view, cell, day, slot, holder);
                SaveButtonPanel footer = new SaveButtonPanel(view, restorable, holder, custom, cell, key, day, slot);
                view.dismissThen(new SheetOpener(view, body, footer));
                break;
            }
            case 1: {
                // The tapped course becomes the slot's main one and the others stay listed with it.
                List<Object> others = new ArrayList<>();
                others.add(slot.cell);
                others.addAll(slot.extras);
                others.remove(cell);
                EventSlot swapped = new EventSlot(cell, slot.startPeriod, slot.endPeriod, slot.ghost, others);
                view.dismissThen(new SheetTapAction(view, swapped, day, 1));
                break;
            }
            default: {
                for (Object item : (List) view.coursesOn(day, view.week)) {
                    EventSlot candidate = (EventSlot) item;
                    if (candidate.startPeriod != slot.startPeriod) {
                        continue;
                    }
                    if (candidate.cell.name.equals(cell.name)) {
                        view.onCourseTapped(candidate, day);
                        return Unit.INSTANCE;
                    }
                    for (Object extra : candidate.extras) {
                        if (((CourseCell) extra).name.equals(cell.name)) {
                            new CourseTask((CourseCell) extra, candidate, view, day).invoke();
                            return Unit.INSTANCE;
                        }
                    }
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }

    /** Opens a sheet once the previous one is gone. */
    static final class SheetOpener implements Function0 {
        final TimetableView view;
        final Function1 body;
        final Function1 footer;

        SheetOpener(TimetableView view, Function1 body, Function1 footer) {
            this.view = view;
            this.body = body;
            this.footer = footer;
        }

        @Override
        public Object invoke() {
            view.showSheet(body, footer);
            return Unit.INSTANCE;
        }
    }
}
