/*
 * Shows a confirmation dialog for wiping the timetable of the current stage and, once the user
 * confirms, erases that stage's stored session, cached table and related preferences, then resets
 * the two on-screen labels. One class fills both roles through `kind`. An instance with kind 0
 * builds and shows the dialog and creates a second instance with kind 1 that shares the same view
 * and holders. When the confirm button is tapped, that second instance's invoke() does the deletion.
 * The deletion writes to static CampusHelper session fields and to several SharedPreferences
 * files, then clears the TimetableView's table fields before asking it to rebuild what it shows
 * (refreshAll) and its visibility.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import util.Strings;

/**
 * Any kind other than 0 takes the clearing branch, so only kind 0 opens the dialog.
 */
public final class ClearCourseDialog implements Function0 {
    public final int kind;
    public final TimetableView view;
    /**
     * Both holders' element field is cast to TextView in the clearing branch, so when it is non-null it
     * must hold a TextView; a null label is skipped.
     */
    public final Ref.ObjectRef summaryHolder;
    public final Ref.ObjectRef detailHolder;

    public ClearCourseDialog(TimetableView timetableView, Ref.ObjectRef summaryHolder, Ref.ObjectRef detailHolder, int kind) {
        this.kind = kind;
        this.view = timetableView;
        this.summaryHolder = summaryHolder;
        this.detailHolder = detailHolder;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // kind 1 performs the actual clearing once the user confirms
                ClearCourseDialog clearing = new ClearCourseDialog(view, summaryHolder, detailHolder, 1);
                final Context context = view.getContext();
                final FrameLayout root = new FrameLayout(context);
                // This full-window scrim starts at alpha 0 so the posted EntranceAnimationRunnable
                // can fade it in. It also receives taps outside the card, which dismiss the
                // dialog.
                final View scrim = new View(context);
                scrim.setBackgroundColor(-1978987758);
                scrim.setAlpha(0.0f);
                root.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
                final LinearLayout card = new LinearLayout(context);
                // Orientation 1 is LinearLayout.VERTICAL, so the icon, the title, the body and the
                // button row stack top to bottom.
                card.setOrientation(1);
                card.setBackground(view.roundRect(-1, 26.0f));
                card.setPadding(view.dp(22.0f), view.dp(26.0f), view.dp(22.0f), view.dp(18.0f));
                card.setElevation(view.dp(24.0f));
                FrameLayout badge = new FrameLayout(context);
                badge.setBackground(view.roundRect(-4884, 999.0f));
                Intrinsics.checkNotNull(context);
                final IconView icon = new IconView(context, 15, -50384);
                // The 25dp icon sits in a 52dp badge; gravity 17 is Gravity.CENTER, and gravity 1
                // below centers the badge horizontally in the card.
                badge.addView(icon, new FrameLayout.LayoutParams(view.dp(25.0f), view.dp(25.0f), 17));
                LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(view.dp(52.0f), view.dp(52.0f));
                badgeParams.gravity = 1;
                card.addView(badge, badgeParams);
                TextView title = view.createText("清空课表？", 17.0f, -14935010, true);
                title.setGravity(17);
                title.setPadding(0, view.dp(15.0f), 0, 0);
                title.setLetterSpacing(0.02f);
                card.addView(title, new LinearLayout.LayoutParams(-1, -2));
                // Which of the two middle words is used depends on view.stage: 1 selects
                // the first and any other value the second, matching the branch the clearing code
                // takes.
                TextView message = view.createText(Strings.concat("删除", view.stage == 1 ? "本科" : "研究生", "这一套课表和登录状态\n手动添加的课也会一起清掉\n下次导课可以重新确认身份"), 13.0f, -7697778, false);
                message.setGravity(17);
                message.setPadding(0, view.dp(9.0f), 0, 0);
                message.setLineSpacing(view.dp(5.0f), 1.0f);
                card.addView(message, new LinearLayout.LayoutParams(-1, -2));
                final LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(0);
                buttons.setPadding(0, view.dp(20.0f), 0, 0);
                TextView cancel = view.createText("取消", 15.0f, -14935010, true);
                cancel.setGravity(17);
                cancel.setBackground(view.roundRect(-921099, 23.0f));
                TextView confirm = view.createText("清空", 15.0f, -1, true);
                confirm.setGravity(17);
                confirm.setBackground(view.roundRect(-50384, 23.0f));
                TimetableView.attachPressFeedback(cancel, 0.96f);
                TimetableView.attachPressFeedback(confirm, 0.96f);
                // Both buttons have width 0 and weight 1, so they split the row evenly; the
                // confirm button also gets a 10dp start margin.
                buttons.addView(cancel, new LinearLayout.LayoutParams(0, view.dp(46.0f), 1.0f));
                ViewGroup.MarginLayoutParams confirmParams = new LinearLayout.LayoutParams(0, view.dp(46.0f), 1.0f);
                confirmParams.setMarginStart(view.dp(10.0f));
                buttons.addView(confirm, confirmParams);
                card.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
                // The card width is the smaller of 86% of the screen width and dp(330). For
                // example, on a 1080 px wide screen where dp(330) returns 990, the width is
                // min(928, 990) = 928; the height wraps its content.
                root.addView(card, new FrameLayout.LayoutParams(Math.min((int) (view.getResources().getDisplayMetrics().widthPixels * 0.86f), view.dp(330.0f)), -2, 17));
                // The no-title feature must be requested before setContentView.
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(root);
                Window window = dialog.getWindow();
                // The window is stretched to full size with a transparent background, no dim and
                // no window animation, so the scrim and the card animation are the only visible
                // effects. If getWindow() returns null, these settings are skipped.
                if (window != null) {
                    window.setLayout(-1, -1);
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setDimAmount(0.0f);
                    window.setWindowAnimations(0);
                }
                // The clearing instance runs right after the dismiss animation starts, without
                // waiting for it to finish.
                confirm.setOnClickListener(v -> {
                    TimetableView.dismissTimetableDialogAnimated(card, scrim, dialog);
                    clearing.invoke();
                });
                // Cancel and a tap on the scrim only dismiss; neither reaches the clearing code.
                cancel.setOnClickListener(v -> TimetableView.dismissTimetableDialogAnimated(card, scrim, dialog));
                scrim.setOnClickListener(v -> TimetableView.dismissTimetableDialogAnimated(card, scrim, dialog));
                dialog.show();
                // The card is shrunk to 92% and hidden after show(). The entrance animation is
                // posted so it starts after the card has been attached and laid out.
                card.setScaleX(0.92f);
                card.setScaleY(0.92f);
                card.setAlpha(0.0f);
                card.post(new EntranceAnimationRunnable(card, scrim, 0));
                break;
            }
            default: {
                // This branch follows the view's stage field. Stage 1 clears the ug_ session and
                // cache. Any other stage clears the plain session and cache and also blanks
                // course_term, by writing empty strings rather than removing the keys.
                if (view.stage == 1) {
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    // The static session is nulled together with its stored copy so that memory
                    // and disk both lose the login. Mode 0 is Context.MODE_PRIVATE.
                    CampusHelper.ugSession = null;
                    context.getSharedPreferences("ug_course_session", 0).edit().clear().apply();
                    context.getSharedPreferences("ug_course_table_cache", 0).edit().clear().apply();
                } else {
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    CampusHelper.session = null;
                    context.getSharedPreferences("course_session", 0).edit().clear().apply();
                    context.getSharedPreferences("course_table_cache", 0).edit().clear().apply();
                    context.getSharedPreferences("course_term", 0).edit().putString("code", "").putString("name", "").apply();
                }
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                // Custom courses are overwritten with CollectionsKt.emptyList() in both branches, which is why
                // manually added courses go too.
                CampusHelper.saveCustomCourses(context, CollectionsKt.emptyList());
                // The key is chosen from the stored school_stage "stage" value, which defaults to
                // 0, not from view.stage. A stored 1 removes only monday_ug; any other
                // value removes monday_yjs and, through the check below, monday as well.
                SharedPreferences.Editor remove = context.getSharedPreferences("course_first_week", 0).edit().remove(context.getSharedPreferences("school_stage", 0).getInt("stage", 0) == 1 ? "monday_ug" : "monday_yjs");
                if (context.getSharedPreferences("school_stage", 0).getInt("stage", 0) != 1) {
                    remove.remove("monday");
                }
                remove.apply();
                // Only the "chosen" key is dropped; the stored "stage" value stays.
                context.getSharedPreferences("school_stage", 0).edit().remove("chosen").apply();
                // The in-memory table state must be reset before refreshAll and refreshVisibility
                // run, because those calls run afterwards and see the cleared table.
                view.table = null;
                view.rawTable = null;
                view.initialized = false;
                // Each step checks the label for null again. The summary label ends with the
                // placeholder text, a muted color and a 6dp end padding.
                TextView summary = (TextView) summaryHolder.element;
                if (summary != null) {
                    summary.setText("暂无课表");
                }
                if (summary != null) {
                    summary.setTextColor(-7697778);
                }
                if (summary != null) {
                    summary.setPadding(0, 0, view.dp(6.0f), 0);
                }
                // The detail label gets the same reset, with its own placeholder text.
                TextView detail = (TextView) detailHolder.element;
                if (detail != null) {
                    detail.setText("未设置");
                }
                if (detail != null) {
                    detail.setTextColor(-7697778);
                }
                if (detail != null) {
                    detail.setPadding(0, 0, view.dp(6.0f), 0);
                }
                view.refreshAll();
                view.refreshVisibility();
                Toast.makeText(view.getContext(), "已清空", Toast.LENGTH_SHORT).show();
                break;
            }
        }
        // Both kinds return the same value, Unit.INSTANCE.
        return Unit.INSTANCE;
    }
}
