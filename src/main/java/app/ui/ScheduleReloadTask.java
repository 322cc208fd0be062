/*
 * Defers a rebuild of the recognition panel: it captures every argument
 * CourseManager.fillRecognitionPanel takes, passes them on when g is called, and returns v0.i_2.a.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程重载任务
 */
public final class ScheduleReloadTask implements h1.a_2 {
    public final LinearLayout container;
    public final CourseManager owner;
    public final boolean flag;
    /**
     * The lists are held by reference, so a later g call sees their contents as they are then, not
     * as they were when the task was built.
     */
    public final ArrayList items;
    public final ArrayList states;
    public final i1.o_2 binding;
    public final h1.a_2 callback;
    public final List entries;

    public ScheduleReloadTask(LinearLayout container, CourseManager owner, boolean flag, ArrayList items, ArrayList states, i1.o_2 binding, h1.a_2 callback, List entries) {
        this.container = container;
        this.owner = owner;
        this.flag = flag;
        this.items = items;
        this.states = states;
        this.binding = binding;
        this.callback = callback;
        this.entries = entries;
    }

    @Override
    public final Object g() {
        h1.a_2 callback = this.callback;
        List entries = this.entries;
        CourseManager.fillRecognitionPanel(container, owner, flag, items, states, binding, callback, entries);
        return v0.i_2.a;
    }
}
