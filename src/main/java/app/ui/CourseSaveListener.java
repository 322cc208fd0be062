/*
 * Click handler that turns the add-course form into a new custom course. It reads the name, day,
 * section, week, teacher and location inputs, appends a CustomCourse to the stored custom list,
 * saves it, closes the sheet and redraws the timetable through the presenter. An empty name stops
 * everything with a toast before anything is loaded or saved.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import util.Strings;

public final class CourseSaveListener implements View.OnClickListener {
    public final TextView view;
    public final Ref.ObjectRef courseNameField;
    public final Ref.IntRef dayField;
    public final Ref.IntRef startSectionField;
    public final Ref.IntRef endSectionField;
    public final Ref.IntRef startWeekField;
    public final Ref.IntRef endWeekField;
    public final Ref.ObjectRef teacherField;
    public final Ref.ObjectRef locationField;
    public final TimetableView presenter;

    public CourseSaveListener(
            Ref.ObjectRef courseNameField,
            TextView view,
            Ref.IntRef dayField,
            Ref.IntRef startSectionField,
            Ref.IntRef endSectionField,
            Ref.IntRef startWeekField,
            Ref.IntRef endWeekField,
            Ref.ObjectRef teacherField,
            Ref.ObjectRef locationField,
            TimetableView presenter) {
        this.courseNameField = courseNameField;
        this.view = view;
        this.dayField = dayField;
        this.startSectionField = startSectionField;
        this.endSectionField = endSectionField;
        this.startWeekField = startWeekField;
        this.endWeekField = endWeekField;
        this.teacherField = teacherField;
        this.locationField = locationField;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View v) {
        String courseName = null;
        ArrayList customs;
        long now;
        int day;
        int startSection;
        int span;
        String weeksText;
        int sectionCount;
        String trimmed = null;
        // Each text input may lack a view or text; a null anywhere along the chain leaves the
        // value null, which becomes an empty string below.
        Object held = this.courseNameField.element;
        EditText input = (EditText) held;
        if (input != null) {
            Editable editable = input.getText();
            if (editable != null) {
                String typed = editable.toString();
                if (typed != null) {
                    courseName = StringsKt.trim(typed).toString();
                }
            }
        }
        if (courseName == null) {
            courseName = "";
        }
        // A name that StringsKt.isBlank rejects shows a toast and returns before the stored list is
        // touched.
        if (StringsKt.isBlank(courseName)) {
            Toast.makeText(this.view.getContext(), "\u5148\u586b\u8bfe\u7a0b\u540d", Toast.LENGTH_SHORT).show();
            return;
        }
        Context context = this.view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        customs = (ArrayList) CollectionsKt.toMutableList(CampusHelper.loadCustomCourses(context));
        now = System.currentTimeMillis();
        day = this.dayField.element;
        startSection = this.startSectionField.element;
        // Sections are inclusive, so start 3 and end 4 give 2, while end 2 with start 3 gives 0
        // and is raised to 1 below.
        span = (this.endSectionField.element - startSection) + 1;
        // A course always covers at least one section.
        sectionCount = span < 1 ? 1 : span;
        // Equal start and end weeks go through Strings.formatCount; otherwise the text is the start, a hyphen
        // and the end, so weeks 1 and 16 give 1-16 followed by the same suffix.
        weeksText = this.startWeekField.element == this.endWeekField.element
                ? Strings.formatCount(this.startWeekField.element, "\u5468")
                : this.startWeekField.element + "-" + this.endWeekField.element + "\u5468";
        held = this.teacherField.element;
        input = (EditText) held;
        if (input != null) {
            Editable editable = input.getText();
            if (editable != null) {
                String typed = editable.toString();
                if (typed != null) {
                    trimmed = StringsKt.trim(typed).toString();
                }
            }
        }
        String teacherName = trimmed;
        if (teacherName == null) {
            teacherName = "";
        }
        held = this.locationField.element;
        input = (EditText) held;
        // trimmed is reset so that a missing location input cannot reuse the teacher text read above.
        trimmed = null;
        if (input != null) {
            Editable editable = input.getText();
            if (editable != null) {
                String typed = editable.toString();
                if (typed != null) {
                    trimmed = StringsKt.trim(typed).toString();
                }
            }
        }
        String location = trimmed;
        if (location == null) {
            location = "";
        }
        // The current time in milliseconds is passed as the first CustomCourse value, ahead of the
        // name, day, start section, section count, week text, location and teacher.
        customs.add(new CustomCourse(now, courseName, day, startSection, sectionCount, weeksText, location, teacherName));
        CampusHelper.saveCustomCourses(context, customs);
        this.presenter.dismissSheet();
        CourseTable table = this.presenter.table;
        // When no table has been loaded yet, an empty one from buildEmptyTable is applied, so the
        // view still redraws after saving.
        if (table == null) {
            table = this.presenter.buildEmptyTable();
        }
        this.presenter.applyTable(table);
        Toast.makeText(this.view.getContext(), "\u5df2\u6dfb\u52a0\u300c" + courseName + "\u300d", Toast.LENGTH_SHORT).show();
    }
}
