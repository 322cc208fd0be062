/*
 * Ends a timetable sync that took too long (kind 0, posted by DeferredAction mode 0): when its
 * token is still the view's sync, the step that was running is marked failed with a timeout
 * message, as a failure the sync reported itself would be.
 */
package app.ui;

public final class FetchTimeoutTask implements Runnable {
    public final int token;
    public final TimetableView view;
    public final int step;
    public final int kind;

    public FetchTimeoutTask(int token, TimetableView view, int step, int kind) {
        this.token = token;
        this.view = view;
        this.step = step;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (token != view.syncToken || view.syncCancelled) {
            return;
        }
        new ToastRunnable(token, step, "教务系统响应超时，稍后重试", view).run();
    }
}
