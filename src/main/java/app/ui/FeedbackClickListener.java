/*
 * Acts as a click handler with two behaviours chosen by kind. Kind 0 asks the activity to show its
 * loading state in the container. Any other kind builds a feedback form and opens it in a bottom
 * sheet. The form restores a saved draft (category, description, contact) from shared preferences,
 * offers a row of category chips and a live character counter, and hands everything to
 * FeedbackSubmitListener. The selection and the dialog live in mutable holders, so listeners and the
 * submitter read current values when they run.
 */
package app.ui;

import android.content.SharedPreferences;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import util.Strings;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class FeedbackClickListener implements View.OnClickListener {
    /**
     * Selects the behaviour in onClick: 0 shows the loading state, every other value opens the
     * feedback sheet.
     */
    public final int kind;
    public final MainActivity activity;

    public FeedbackClickListener(MainActivity activity, LinearLayout container, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.container = container;
    }

    /**
     * Passed to loadFeedback for kind 0 and to FeedbackSubmitListener otherwise; nothing here adds to it
     * or changes it.
     */
    public final LinearLayout container;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                this.activity.loadFeedback(this.container);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                SharedPreferences prefs = activity.getPrefs();
                List<String> categories = ArraysKt.asList(new String[]{"登录问题", "课表", "小组件", "其他"});
                // Holder whose element field is the chosen category; the same instance goes to every
                // chip listener and to the submitter, so they all see one value.
                Ref.ObjectRef selectedCategory = new Ref.ObjectRef();
                // Restore the saved category only if it is still one of the options
                String savedCategory = prefs.getString("feedback_draft_category_v1", "");
                if (savedCategory == null) {
                    savedCategory = "";
                }
                if (!categories.contains(savedCategory)) {
                    savedCategory = null;
                }
                // Example: a saved "课表" is kept; an empty or unknown saved value became null above
                // and falls back to the first option, "登录问题".
                selectedCategory.element = savedCategory == null ? categories.get(0) : savedCategory;
                String draft = prefs.getString("feedback_draft_v1", "");
                if (draft == null) {
                    draft = "";
                }
                String draftContact = prefs.getString("feedback_draft_contact_v1", "");
                if (draftContact == null) {
                    draftContact = "";
                }
                LinearLayout layout = Strings.newLinearLayout(activity, 1);
                ViewGroup chipRow = Strings.newLinearLayout(activity, 0);
                // Filled as chips are created and passed by reference to each listener, so earlier
                // listeners also see chips added after them.
                ArrayList chips = new ArrayList();
                for (String category : categories) {
                    TextView chip = new TextView(activity);
                    chip.setText(category);
                    chip.setTextSize(11.5f);
                    chip.setPadding(activity.dpToPx(10), activity.dpToPx(5), activity.dpToPx(10), activity.dpToPx(5));
                    chip.setClickable(true);
                    chip.setOnClickListener(new SwitchClickListener(selectedCategory, category, chips, activity, 1));
                    MainActivity.setChipSelected(activity, chip, Intrinsics.areEqual(category, selectedCategory.element));
                    chips.add(chip);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    // The chip is already in the list, so size exceeds 1 from the second chip on;
                    // only those get a left gap, keeping the first flush with the edge.
                    if (chips.size() > 1) {
                        params.leftMargin = activity.dpToPx(6);
                    }
                    chipRow.addView(chip, params);
                }
                layout.addView(chipRow);
                EditText descriptionInput = new EditText(activity);
                descriptionInput.setHint("描述一下发生了什么、什么时候开始的…");
                descriptionInput.setMinLines(4);
                descriptionInput.setMaxLines(7);
                descriptionInput.setGravity(Gravity.TOP | Gravity.START);
                descriptionInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                descriptionInput.setTextSize(13.0f);
                descriptionInput.setPadding(activity.dpToPx(12), activity.dpToPx(10), activity.dpToPx(12), activity.dpToPx(10));
                descriptionInput.setBackground(activity.makeRoundedBox(-722949, 14, Integer.valueOf(-2497809)));
                // The draft is restored only when StringsKt.isBlank(draft) is false; the same test later
                // decides whether the restored-draft notice appears.
                if (!StringsKt.isBlank(draft)) {
                    descriptionInput.setText(draft);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dpToPx(11);
                layout.addView(descriptionInput, params);
                CharSequence currentText = descriptionInput.getText();
                // Set once by hand because the watcher is attached afterwards, so restoring the
                // draft above does not fire it; a 35-character draft starts the counter from
                // length 35.
                TextView count = activity.createTextView(Strings.formatCount(currentText != null ? currentText.length() : 0, " / 2000"), 11.0f, -6641478, false);
                count.setGravity(Gravity.END);
                // Mode 1 rewrites the counter as the new length plus " / 2000" after every edit.
                descriptionInput.addTextChangedListener(new CounterTextWatcher(count, 1));
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(0);
                Strings.addWeighted(0, -2, 1.0f, row, activity.createTextView("不会附带学号或密码", 11.0f, -6641478, false));
                row.addView(count);
                params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = activity.dpToPx(5);
                params.bottomMargin = activity.dpToPx(9);
                layout.addView(row, params);
                EditText contactInput = new EditText(activity);
                contactInput.setHint("联系方式（选填，如微信号）");
                contactInput.setSingleLine(true);
                contactInput.setInputType(InputType.TYPE_CLASS_TEXT);
                contactInput.setTextSize(13.0f);
                contactInput.setPadding(activity.dpToPx(12), activity.dpToPx(10), activity.dpToPx(12), activity.dpToPx(10));
                contactInput.setBackground(activity.makeRoundedBox(-722949, 14, Integer.valueOf(-2497809)));
                if (!StringsKt.isBlank(draftContact)) {
                    contactInput.setText(draftContact);
                }
                layout.addView(contactInput);
                if (!StringsKt.isBlank(draft)) {
                    TextView hint = activity.createTextView("已恢复上次没提交成功的草稿。", 11.0f, -6657505, false);
                    hint.setPadding(0, activity.dpToPx(7), 0, 0);
                    layout.addView(hint);
                }
                // The submitter needs the dialog it belongs to, so it gets a holder filled in afterwards
                Ref.ObjectRef dialogRef = new Ref.ObjectRef();
                // The submitter gets the holders rather than their values, so it reads the
                // category chosen at submit time and the dialog stored here once createBottomSheet
                // returns.
                dialogRef.element = MainActivity.createBottomSheet(activity, "写反馈", "说清问题，回复会更快", layout, "提交反馈", new FeedbackSubmitListener(descriptionInput, contactInput, activity, dialogRef, selectedCategory, prefs, this.container), "取消", null);
                return;
            }
        }
    }
}
