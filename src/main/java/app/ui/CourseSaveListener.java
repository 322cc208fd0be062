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
        int idx;
        int startSection;
        int span;
        String weeksText;
        int sectionCount;
        String src = null;
        // Each text input may lack a view or text; a null anywhere along the chain leaves the
        // value null, which becomes an empty string below.
        Object fv = this.courseNameField.element;
        EditText et = (EditText) fv;
        if (et != null) {
            Editable ed = et.getText();
            if (ed != null) {
                String ks = ed.toString();
                if (ks != null) {
                    courseName = StringsKt.trim(ks).toString();
                }
            }
        }
        if (courseName == null) {
            courseName = "";
        }
        // A name that StringsKt.isBlank rejects shows a toast and returns before the stored list is
        // touched.
        if (StringsKt.isBlank(courseName)) {
            Toast.makeText(this.view.getContext(), "\u5148\u586b\u8bfe\u7a0b\u540d", 0).show();
            return;
        }
        Context ctx = this.view.getContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
        customs = (ArrayList) CollectionsKt.toMutableList(CampusHelper.loadCustomCourses(ctx));
        now = System.currentTimeMillis();
        idx = this.dayField.element;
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
        fv = this.teacherField.element;
        et = (EditText) fv;
        if (et != null) {
            Editable e2 = et.getText();
            if (e2 != null) {
                String ks2 = e2.toString();
                if (ks2 != null) {
                    src = StringsKt.trim(ks2).toString();
                }
            }
        }
        String teacherName = src;
        if (teacherName == null) {
            teacherName = "";
        }
        fv = this.locationField.element;
        et = (EditText) fv;
        // src is reset so that a missing location input cannot reuse the teacher text read above.
        src = null;
        if (et != null) {
            Editable inner = et.getText();
            if (inner != null) {
                String ks3 = inner.toString();
                if (ks3 != null) {
                    src = StringsKt.trim(ks3).toString();
                }
            }
        }
        String location = src;
        if (location == null) {
            location = "";
        }
        // The current time in milliseconds is passed as the first CustomCourse value, ahead of the
        // name, day, start section, section count, week text, location and teacher.
        customs.add(new CustomCourse(now, courseName, idx, startSection, sectionCount, weeksText, location, teacherName));
        fv = this.view.getContext();
        Intrinsics.checkNotNullExpressionValue(fv, "getContext(...)");
        CampusHelper.saveCustomCourses((Context) fv, customs);
        this.presenter.dismissSheet();
        CourseTable ct = this.presenter.table;
        // When no table has been loaded yet, an empty one from buildEmptyTable is applied, so the
        // view still redraws after saving.
        if (ct == null) {
            ct = this.presenter.buildEmptyTable();
        }
        this.presenter.applyTable(ct);
        Toast.makeText(this.view.getContext(), "\u5df2\u6dfb\u52a0\u300c" + courseName + "\u300d", 0).show();
    }
}
