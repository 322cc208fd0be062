/*
 * A shared dialog and button click listener whose kind picks one of nine actions. These include
 * switching the school stage of a timetable, deleting a custom course, choosing a widget style,
 * acknowledging an announcement, skipping an update, and toggling password visibility. The others
 * accept the privacy terms, pick a date, and change the clipboard panel's UI style. The three
 * Object fields change meaning per kind and are cast back in onClick, so callers must pair each
 * kind with the matching objects. Most actions persist a preference first, then dismiss the
 * dialog, then update the UI.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

// kind selects which of the dialog click actions this shared listener performs
public final class DialogChoiceListener implements View.OnClickListener {
    public final int kind;
    public final Object view;
    public final Object host;
    public final Object payload;

    /**
     * Typed constructor for deleting a custom course; always sets kind 1.
     */
    public DialogChoiceListener(TextView view, TimetableView host, CustomCourse payload) {
        this.kind = 1;
        this.view = view;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        // Kinds 0 to 7 have their own cases; 8 and any other value reach the default branch, which
        // handles the clipboard panel style.
        switch (kind) {
            case 0: {
                TextView label = (TextView) view;
                Ref.IntRef stageRef = (Ref.IntRef) payload;
                TimetableView timetableView = (TimetableView) host;
                Context context = label.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                int chosenStage = stageRef.element;
                // Any stage other than 1 is stored as 0, and "chosen" is set to true so the choice
                // is remembered.
                context.getSharedPreferences("school_stage", 0).edit().putInt("stage", chosenStage == 1 ? 1 : 0).putBoolean("chosen", true).apply();
                timetableView.dismissSheet();
                int newStage = stageRef.element;
                // The view is rebuilt only when the stage actually changes. Clearing table,
                // rawTable and initialized forces loadTable to start fresh, and week resets to the
                // current week, clamped to at least 1 (for example, currentWeek() returning 0 or
                // -2 gives week 1).
                if (newStage != timetableView.stage) {
                    timetableView.stage = newStage == 1 ? 1 : 0;
                    timetableView.table = null;
                    timetableView.rawTable = null;
                    timetableView.initialized = false;
                    int currentWeek = timetableView.currentWeek();
                    if (currentWeek <= 0) {
                        currentWeek = 1;
                    }
                    timetableView.week = currentWeek;
                    timetableView.refreshAll();
                    timetableView.loadTable(false);
                }
                // This delayed runnable is posted after 240 ms whether or not the stage changed.
                label.postDelayed(new CourseActionRunnable(5, timetableView), 240L);
                return;
            }
            case 1: {
                TextView deleteButton = (TextView) view;
                TimetableView timetableView = (TimetableView) host;
                CustomCourse customCourse = (CustomCourse) payload;
                Context context = deleteButton.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                ArrayList savedCourses = CampusHelper.loadCustomCourses(context);
                ArrayList remaining = new ArrayList();
                // Matching is by id alone, so every saved course sharing the deleted course's id
                // is dropped before the remainder is written back.
                for (Object course : savedCourses) {
                    if (((CustomCourse) course).id != customCourse.id) {
                        remaining.add(course);
                    }
                }
                CampusHelper.saveCustomCourses(context, remaining);
                CourseTable courseTable = timetableView.table;
                // The table already in memory is reapplied, or an empty one if none is loaded yet,
                // so the view redraws without the deleted course and without a reload.
                timetableView.applyTable(courseTable == null ? timetableView.buildEmptyTable() : courseTable);
                timetableView.dismissThen(new TimetableAction(0, timetableView));
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) view;
                String style = (String) payload;
                Dialog dialog = (Dialog) host;
                Context appContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
                // The style is saved before the widgets are refreshed, so the refresh sees the new
                // value. For the toast, "light" and "system" have their own labels and any other
                // style gets the third label.
                appContext.getSharedPreferences("widget", 0).edit().putString("widget_style", style).apply();
                CampusHelper.refreshAllWidgets(appContext);
                activity.showToast("小组件样式已切换：" + (style.equals("light") ? "晨雾玻璃（浅色）" : style.equals("system") ? "跟随系统（亮暗自动）" : "极夜玻璃（深色）"));
                dialog.dismiss();
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) view;
                Announcement latest = (Announcement) payload;
                Dialog dialog = (Dialog) host;
                // The announcement id is recorded before the dialog closes and before its action
                // runs, so it counts as seen even if the link below fails to open.
                activity.getPrefs().edit().putLong("last_announcement_id_v1", latest.id).apply();
                dialog.dismiss();
                String action = latest.action;
                if (action.equals("membership")) {
                    activity.showToast("这个入口暂不可用");
                    return;
                }
                // Only actions of the form "url:" followed by an http or https address open
                // anything; other actions, and other schemes, end silently.
                if (StringsKt.startsWith(action, "url:", false)) {
                    String url = StringsKt.trim(StringsKt.removePrefix(action, "url:")).toString();
                    if (StringsKt.startsWith(url, "http://", false) || StringsKt.startsWith(url, "https://", false)) {
                        Object result;
                        try {
                            // A failure from startActivity, such as no app able to handle the
                            // link, is caught and reported with a toast instead of propagating.
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            result = Unit.INSTANCE;
                        } catch (Throwable error) {
                            result = ResultKt.createFailure(error);
                        }
                        if (result instanceof Result.Failure) {
                            activity.showToast("打不开这个链接");
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity) view;
                ReleaseInfo info = (ReleaseInfo) payload;
                Dialog dialog = (Dialog) host;
                // Stores the offered versionCode as the skipped version, then only closes the
                // dialog.
                activity.getPrefs().edit().putLong("skipped_update_version_v1", info.versionCode).apply();
                dialog.dismiss();
                return;
            }
            case 5: {
                Ref.BooleanRef visibleRef = (Ref.BooleanRef) payload;
                MainActivity activity = (MainActivity) host;
                TextView toggleLabel = (TextView) view;
                // The flag is toggled first, and both the input type and the label text are
                // derived from its new value.
                visibleRef.element = !visibleRef.element;
                EditText passwordInput = activity.passwordInput;
                if (passwordInput == null) {
                    // throwUninitializedPropertyAccessException always throws, so the following
                    // throw null is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("password");
                    throw null;
                }
                passwordInput.setInputType(visibleRef.element ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                EditText passwordField = activity.passwordInput;
                if (passwordField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("password");
                    throw null;
                }
                // After the input type changes, the caret is placed at the end of the existing
                // text.
                passwordField.setSelection(passwordField.getText().length());
                toggleLabel.setText(visibleRef.element ? "隐藏" : "显示");
                return;
            }
            case 6: {
                Dialog dialog = (Dialog) view;
                Activity activity = (Activity) payload;
                AccountClearAction onAgree = (AccountClearAction) host;
                // The dialog closes, acceptance is persisted, and the global flag is set, all
                // before the task runs.
                dialog.dismiss();
                activity.getSharedPreferences("yzu_privacy", 0).edit().putBoolean("accepted_v2", true).apply();
                CampusHelper.autoVerifyDone = true;
                onAgree.invoke();
                return;
            }
            case 7: {
                DatePickerCallback onDatePicked = (DatePickerCallback) view;
                LocalDate date = (LocalDate) payload;
                Dialog dialog = (Dialog) host;
                // Throws if date is null, before any selection or dismissal happens.
                Intrinsics.checkNotNull(date);
                onDatePicked.invoke(date);
                dialog.dismiss();
                return;
            }
            default: {
                String uiStyle = (String) view;
                ClipboardPanel panel = (ClipboardPanel) payload;
                Dialog dialog = (Dialog) host;
                // Choosing the style already in use only closes the dialog; any other style is
                // saved and the whole panel is replaced.
                if (!uiStyle.equals(panel.theme)) {
                    panel.prefs.edit().putString("uiStyle", uiStyle).apply();
                    dialog.dismiss();
                    Activity activity = panel.activity;
                    ArrayList openDialogs = panel.dialogs;
                    // The loop runs over a copy of the list, and each dismiss failure is
                    // swallowed, so one bad dialog cannot stop the rest from closing before the
                    // list is cleared.
                    Iterator it = CollectionsKt.toList(openDialogs).iterator();
                    while (it.hasNext()) {
                        try {
                            ((Dialog) it.next()).dismiss();
                        } catch (Throwable error) {
                            ResultKt.createFailure(error);
                        }
                    }
                    openDialogs.clear();
                    panel.activeDialog = null;
                    // The pending callback is removed and the animation stopped, so the old panel
                    // does no further work once it is detached.
                    panel.removeCallbacks(panel.clipboardPoll);
                    TodoItemView animatedView = panel.swipedRow;
                    if (animatedView != null) {
                        animatedView.stop();
                    }
                    ViewParent parent = panel.getParent();
                    ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    // The new panel is built for the same activity and is inserted at the old
                    // panel's index with its layout params.
                    ClipboardPanel newPanel = new ClipboardPanel(activity);
                    MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                    // Under MainActivity, the index is checked, pageTodo is repointed to the new
                    // panel, and visibility carries over: a visible panel stays VISIBLE and
                    // active, anything else becomes GONE and inactive.
                    if (mainActivity != null) {
                        ViewParent currentParent = panel.getParent();
                        ViewGroup currentGroup = currentParent instanceof ViewGroup ? (ViewGroup) currentParent : null;
                        if (currentGroup != null) {
                            int childIndex = currentGroup.indexOfChild(panel);
                            if (childIndex >= 0) {
                                ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
                                int visibility = panel.getVisibility();
                                currentGroup.removeViewAt(childIndex);
                                currentGroup.addView(newPanel, childIndex, layoutParams);
                                newPanel.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
                                mainActivity.pageTodo = newPanel;
                                newPanel.setActive(visibility == View.VISIBLE);
                            }
                        }
                    } else if (parentGroup != null) {
                        int childIndex = parentGroup.indexOfChild(panel);
                        ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
                        parentGroup.removeViewAt(childIndex);
                        parentGroup.addView(newPanel, childIndex, layoutParams);
                    }
                    return;
                }
                dialog.dismiss();
                return;
            }
        }
    }

    /**
     * Typed constructor for the password visibility toggle; always sets kind 5.
     */
    public DialogChoiceListener(Ref.BooleanRef payload, MainActivity host, TextView view) {
        this.kind = 5;
        this.payload = payload;
        this.host = host;
        this.view = view;
    }

    /**
     * General constructor; the caller chooses kind and must pass objects matching that case's
     * casts.
     */
    public DialogChoiceListener(Object view, Object payload, Object host, int kind) {
        this.kind = kind;
        this.view = view;
        this.payload = payload;
        this.host = host;
    }
}
