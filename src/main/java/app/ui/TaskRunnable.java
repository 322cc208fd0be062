/*
 * A follow-up of the feedback screen posted to the UI thread, picked by kind. Kind 1 runs after a
 * feedback was stored by the backend (FeedbackSubmitTask): it says so and reloads the feedback list
 * it belongs to, if that list is still on screen.
 */
package app.ui;

import android.widget.LinearLayout;

import com.solvizo.autologin.MainActivity;

public final class TaskRunnable implements Runnable {
    public final MainActivity activity;
    /** The feedback list of the 问题反馈 dialog. */
    public final LinearLayout container;
    public final int kind;

    public TaskRunnable(MainActivity activity, LinearLayout container, int kind) {
        this.activity = activity;
        this.container = container;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                MainActivity activity = this.activity;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.showToast("反馈已提交，回复会显示在「问题反馈」里");
                // The list is gone when its dialog was closed while the feedback was being sent.
                if (container.isAttachedToWindow()) {
                    activity.loadFeedback(container);
                }
                return;
            }
            default:
                return;
        }
    }
}
