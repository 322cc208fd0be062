/*
 * Fetches a timetable result, from CampusHelper.loadTimetable when useCache is set or from a
 * Notifier otherwise, and always posts it to the view wrapped in a SettingsCheckTask.
 */
package app.ui;

import android.content.Context;

import app.notify.Notifier;
import kotlin.jvm.internal.Intrinsics;

/**
 * 课表加载任务, 获取课表数据并把结果投递回视图
 */
public final class CourseLoadTask implements Runnable {
    public final boolean useCache;
    public final TimetableView view;
    public final boolean forceRefresh;

    public CourseLoadTask(boolean useCache, TimetableView view, boolean forceRefresh) {
        this.useCache = useCache;
        this.view = view;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        CampusHelper result;
        try {
            if (useCache) {
                Context ctx = view.getContext();
                Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
                result = CampusHelper.loadTimetable(ctx, forceRefresh);
            } else {
                Context ctx = view.getContext();
                Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
                result = new Notifier(ctx, 3).fetch(forceRefresh);
            }
        } catch (Exception error) {
            String message = error.getMessage();
            result = new FailedResult(message == null ? "未知错误" : message);
        }
        // View.post queues the task on the view's UI thread.
        view.post(new SettingsCheckTask(view, useCache, result));
    }
}
