/*
 * Redraws the update dialog's download bar from the shared percent box, posted by ProgressUpdater
 * after each progress step. Kind 2 is that bar: a ProgressBarView inside its track frame, drawn
 * filled to progress.element percent. Nothing is drawn once the activity is going away or the bar
 * has left its frame.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.solvizo.autologin.MainActivity;

import kotlin.jvm.internal.Ref;

public final class ProgressBarRedraw implements Runnable {
    public final FrameLayout container;
    public final Ref.IntRef progress;
    public final MainActivity activity;
    public final View bar;
    public final int kind;

    public ProgressBarRedraw(FrameLayout container, Ref.IntRef progress, MainActivity activity, View bar, int kind) {
        this.container = container;
        this.progress = progress;
        this.activity = activity;
        this.bar = bar;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                if (activity.isFinishing() || activity.isDestroyed() || bar.getParent() != container) {
                    return;
                }
                if (bar instanceof ProgressBarView) {
                    ((ProgressBarView) bar).progress = Math.max(0, Math.min(100, progress.element)) / 100.0f;
                }
                bar.invalidate();
                return;
            default:
                return;
        }
    }
}
