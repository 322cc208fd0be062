/*
 * Sends a feedback entry and then keeps the saved draft in sync with the result. On success the
 * three draft preference keys are removed and a success runnable is posted to the UI thread. On
 * any exception the draft text, contact and selected category are written back, and an error
 * runnable is posted with the exception. UI work goes through `runOnUiThread`, so `run` can be
 * called off the main thread.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.solvizo.autologin.MainActivity;

import kotlin.jvm.internal.Ref;

public final class FeedbackSubmitTask implements Runnable {
    public final MainActivity activity;
    public final String content;
    public final String contact;
    public final SharedPreferences prefs;
    public final String draft;
    public final Ref.ObjectRef categoryHolder;
    public final LinearLayout container;

    public FeedbackSubmitTask(MainActivity activity, String content, String contact, SharedPreferences prefs, String draft, Ref.ObjectRef categoryHolder, LinearLayout container) {
        this.activity = activity;
        this.content = content;
        this.contact = contact;
        this.prefs = prefs;
        this.draft = draft;
        this.categoryHolder = categoryHolder;
        this.container = container;
    }

    @Override
    public final void run() {
        MainActivity main = this.activity;
        String rawContent = this.content;
        String rawContact = this.contact;
        SharedPreferences prefs = this.prefs;
        String originalDraft = this.draft;
        Ref.ObjectRef category = this.categoryHolder;
        LinearLayout container = this.container;
        try {
            // Any exception from the submit call skips the clearing step and takes the restore
            // path below.
            AppServices.submitFeedback(main, rawContent, rawContact);
            // `apply()` writes in the background, so the UI runnable can be posted without waiting
            // for the disk write.
            prefs.edit()
                    .remove("feedback_draft_v1")
                    .remove("feedback_draft_contact_v1")
                    .remove("feedback_draft_category_v1")
                    .apply();
            main.runOnUiThread(new TaskRunnable(main, container, 1));
        } catch (Exception exc) {
            // Keep the draft so it can be sent again later.
            prefs.edit()
                    .putString("feedback_draft_v1", originalDraft)
                    .putString("feedback_draft_contact_v1", rawContact)
                    .putString("feedback_draft_category_v1", (String) category.element)
                    .apply();
            main.runOnUiThread(new tasks.ActionRunnable(8, main, exc));
        }
    }
}
