/*
 * Validates the feedback form when invoked and, if it passes, submits it on a background thread.
 * invoke reads the question and contact fields and rejects an empty question or over-long input
 * with a toast. Otherwise it dismisses the dialog in dialogHolder, prefixes the question with the
 * chosen category, and hands everything to a FeedbackSubmitTask on a daemon thread. The Ref.ObjectRef
 * holders are read at call time, so the dialog and category used are whatever they hold when the
 * user submits.
 */
package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvizo.autologin.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlin.Unit;

public final class FeedbackSubmitListener implements Function0 {

    public final EditText questionInput;

    public final EditText contactInput;

    public final MainActivity activity;

    public final Ref.ObjectRef dialogHolder;

    public final Ref.ObjectRef categoryHolder;

    public final SharedPreferences prefs;

    public final LinearLayout body;

    public FeedbackSubmitListener(EditText questionInput, EditText contactInput, MainActivity activity, Ref.ObjectRef dialogHolder, Ref.ObjectRef categoryHolder, SharedPreferences prefs, LinearLayout body) {
        this.questionInput = questionInput;
        this.contactInput = contactInput;
        this.activity = activity;
        this.dialogHolder = dialogHolder;
        this.categoryHolder = categoryHolder;
        this.prefs = prefs;
        this.body = body;
    }

    @Override
    public final Object invoke() {
        String question;
        String contact;

        // question receives the question field's text passed through StringsKt.trim, or an empty
        // string when any step yields null. contact below gets the contact field's text the
        // same way.
        Editable questionEditable = questionInput.getText();
        if (questionEditable != null) {
            String questionRaw = questionEditable.toString();
            if (questionRaw != null) {
                question = StringsKt.trim(questionRaw).toString();
            } else {
                question = null;
            }
        } else {
            question = null;
        }
        if (question == null) {
            question = "";
        }

        Editable contactEditable = contactInput.getText();
        if (contactEditable != null) {
            String contactRaw = contactEditable.toString();
            if (contactRaw != null) {
                contact = StringsKt.trim(contactRaw).toString();
            } else {
                contact = null;
            }
        } else {
            contact = null;
        }
        if (contact == null) {
            contact = "";
        }

        boolean isEmpty = StringsKt.isBlank(question);
        MainActivity mainActivity = activity;
        if (isEmpty) {
            mainActivity.showToast("请先填写问题描述");
        } else if (question.length() > 2000 || contact.length() > 100) {
            mainActivity.showToast("问题最多 2000 字，联系方式最多 100 字");
        } else {
            // The dialog closes only on this accepted path, so a rejected form stays open for
            // editing.
            Dialog dialog = (Dialog) dialogHolder.element;
            if (dialog != null) {
                dialog.dismiss();
            }
            mainActivity.showToast("正在提交反馈…");

            // The category is wrapped in 【】 brackets ahead of the question text.
            // FeedbackSubmitTask also receives the bare question text and the holder itself.
            String categorized = "【" + categoryHolder.element + "】" + question;

            Thread thread = new Thread(
                    new FeedbackSubmitTask(mainActivity, categorized, contact, prefs, question, categoryHolder, body)
            );
            // As a daemon thread, it does not on its own keep the process's JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        return Unit.INSTANCE;
    }
}
