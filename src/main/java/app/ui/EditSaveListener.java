/*
 * Saves text typed into an editor when clicked, either into a stored custom course or into a keyed
 * override map. It then rebuilds and redraws the timetable and hands follow-up work to a
 * CourseTask.
 */
package app.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * 编辑保存点击监听
 */
public final class EditSaveListener implements View.OnClickListener {
    public final Ref.ObjectRef editorRef;
    public final boolean singleChoice;
    public final TextView titleView;
    public final TimetableView timetable;
    public final CourseCell item;
    public final String key;
    public final int slot;
    public final EventSlot target;

    public EditSaveListener(Ref.ObjectRef editorRef, boolean singleChoice, TextView titleView,
                            TimetableView timetable, CourseCell item,
                            String key, int slot, EventSlot target) {
        this.editorRef = editorRef;
        this.singleChoice = singleChoice;
        this.titleView = titleView;
        this.timetable = timetable;
        this.item = item;
        this.key = key;
        this.slot = slot;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        EditText edit = (EditText) editorRef.element;
        Editable text;
        String raw;
        String newValue;
        if (edit != null && (text = edit.getText()) != null && (raw = text.toString()) != null) {
            newValue = StringsKt.trim(raw).toString();
        } else {
            newValue = null;
        }
        // A missing editor or text yields an empty string, so the stored value is never null.
        newValue = newValue == null ? "" : newValue;
        if (singleChoice) {
            ArrayList<CustomCourse> old = CampusHelper.loadCustomCourses(titleView.getContext());
            ArrayList<CustomCourse> changed = new ArrayList<>(old.size());
            for (CustomCourse course : old) {
                // A course matches by name, by day equal to slot and by period equal to the target
                // row. Each match is replaced with a copy carrying newValue in the argument
                // between weeks and teacher, and all other entries keep their order.
                if (course.name.equals(item.name) && course.day == slot && course.period == target.startPeriod) {
                    course = new CustomCourse(course.id, course.name, course.day, course.period, course.span, course.weeks, newValue, course.teacher);
                }
                changed.add(course);
            }
            CampusHelper.saveCustomCourses(titleView.getContext(), changed);
            CourseTable rawTable = timetable.rawTable;
            if (rawTable != null) {
                // Custom courses are merged into the raw table first, then saved courses on top;
                // this happens before refreshAll so the redraw reads the edited data.
                timetable.table = timetable.mergeSavedCourses(timetable.mergeCustomCourses(rawTable));
            }
        } else if (!newValue.equals(item.room)) {
            LinkedHashMap<String, String> fixes = CampusHelper.loadCourseRoomFixes(titleView.getContext());
            fixes.put(key, newValue);
            CampusHelper.saveCourseRoomFixes(titleView.getContext(), fixes);
            CourseTable rawTable = timetable.rawTable;
            if (rawTable != null) {
                timetable.table = timetable.mergeSavedCourses(timetable.mergeCustomCourses(rawTable));
            }
        }
        // Runs after both branches, even when nothing was stored.
        timetable.refreshAll();
        timetable.dismissThen(new CourseTask(timetable, slot, target, item));
    }
}
