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
     * must hold a TextView; a null b is skipped.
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
            case 0:
                TimetableView timetableView = this.view;
                Ref.ObjectRef summaryRef = this.summaryHolder;
                Ref.ObjectRef detailRef = this.detailHolder;
                // kind 1 performs the actual clearing once the user confirms
                ClearCourseDialog clearCourseDialog = new ClearCourseDialog(timetableView, summaryRef, detailRef, 1);
                final Context context = timetableView.getContext();
                final FrameLayout frameLayout = new FrameLayout(context);
                // This full-window view starts at alpha 0 so the posted EntranceAnimationRunnable
                // can fade it in. It also receives taps outside the card, which dismiss the
                // dialog.
                final View view = new View(context);
                view.setBackgroundColor(-1978987758);
                view.setAlpha(0.0f);
                frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
                final LinearLayout linearLayout = new LinearLayout(context);
                // Orientation 1 is LinearLayout.VERTICAL, so the icon, the title, the body and the
                // button row stack top to bottom.
                linearLayout.setOrientation(1);
                linearLayout.setBackground(timetableView.roundRect(-1, 26.0f));
                linearLayout.setPadding(timetableView.dp(22.0f), timetableView.dp(26.0f), timetableView.dp(22.0f), timetableView.dp(18.0f));
                linearLayout.setElevation(timetableView.dp(24.0f));
                FrameLayout frameLayout2 = new FrameLayout(context);
                frameLayout2.setBackground(timetableView.roundRect(-4884, 999.0f));
                Intrinsics.checkNotNull(context);
                timetableView.dp(25.0f);
                final IconView iconView = new IconView(context, 15, -50384);
                // The 25dp icon sits in a 52dp badge; gravity 17 is Gravity.CENTER, and gravity 1
                // below centers the badge horizontally in the card.
                frameLayout2.addView(iconView, new FrameLayout.LayoutParams(timetableView.dp(25.0f), timetableView.dp(25.0f), 17));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(timetableView.dp(52.0f), timetableView.dp(52.0f));
                layoutParams.gravity = 1;
                linearLayout.addView(frameLayout2, layoutParams);
                TextView TVCC1 = timetableView.createText("清空课表？", 17.0f, -14935010, true);
                TVCC1.setGravity(17);
                TVCC1.setPadding(0, timetableView.dp(15.0f), 0, 0);
                TVCC1.setLetterSpacing(0.02f);
                linearLayout.addView(TVCC1, new LinearLayout.LayoutParams(-1, -2));
                // Which of the two middle words is used depends on timetableView.stage: 1 selects
                // the first and any other value the second, matching the branch the clearing code
                // takes.
                TextView TVCC2 = timetableView.createText(Strings.concat("删除", timetableView.stage == 1 ? "本科" : "研究生", "这一套课表和登录状态\n手动添加的课也会一起清掉\n下次导课可以重新确认身份"), 13.0f, -7697778, false);
                TVCC2.setGravity(17);
                TVCC2.setPadding(0, timetableView.dp(9.0f), 0, 0);
                TVCC2.setLineSpacing(timetableView.dp(5.0f), 1.0f);
                linearLayout.addView(TVCC2, new LinearLayout.LayoutParams(-1, -2));
                final LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(0);
                linearLayout2.setPadding(0, timetableView.dp(20.0f), 0, 0);
                TextView TVCC3 = timetableView.createText("取消", 15.0f, -14935010, true);
                TVCC3.setGravity(17);
                TVCC3.setBackground(timetableView.roundRect(-921099, 23.0f));
                TextView TVCC4 = timetableView.createText("清空", 15.0f, -1, true);
                TVCC4.setGravity(17);
                TVCC4.setBackground(timetableView.roundRect(-50384, 23.0f));
                TimetableView.attachPressFeedback(TVCC3, 0.96f);
                TimetableView.attachPressFeedback(TVCC4, 0.96f);
                // Both buttons have width 0 and weight 1, so they split the row evenly; the
                // confirm button also gets a 10dp start margin.
                linearLayout2.addView(TVCC3, new LinearLayout.LayoutParams(0, timetableView.dp(46.0f), 1.0f));
                ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(0, timetableView.dp(46.0f), 1.0f);
                marginLayoutParams.setMarginStart(timetableView.dp(10.0f));
                linearLayout2.addView(TVCC4, marginLayoutParams);
                linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
                // The card width is the smaller of 86% of the screen width and dp(330). For
                // example, on a 1080 px wide screen where dp(330) returns 990, the width is
                // min(928, 990) = 928; the height wraps its content.
                frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(Math.min((int) (timetableView.getResources().getDisplayMetrics().widthPixels * 0.86f), timetableView.dp(330.0f)), -2, 17));
                // Feature 1 is Window.FEATURE_NO_TITLE and must be requested before
                // setContentView.
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(1);
                dialog.setContentView(frameLayout);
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
                TVCC4.setOnClickListener(v -> {
                    TimetableView.dismissTimetableDialogAnimated(linearLayout, view, dialog);
                    clearCourseDialog.invoke();
                });
                // Cancel and a tap on the scrim only dismiss; neither reaches the clearing code.
                TVCC3.setOnClickListener(v -> TimetableView.dismissTimetableDialogAnimated(linearLayout, view, dialog));
                view.setOnClickListener(v -> TimetableView.dismissTimetableDialogAnimated(linearLayout, view, dialog));
                dialog.show();
                // The card is shrunk to 92% and hidden after show(). The entrance animation is
                // posted so it starts after the card has been attached and laid out.
                linearLayout.setScaleX(0.92f);
                linearLayout.setScaleY(0.92f);
                linearLayout.setAlpha(0.0f);
                linearLayout.post(new EntranceAnimationRunnable(linearLayout, view, 0));
                break;
            default:
                TimetableView timetableView2 = this.view;
                Ref.ObjectRef summaryRef2 = this.summaryHolder;
                Ref.ObjectRef detailRef2 = this.detailHolder;
                // This branch follows the view's stage field. Stage 1 clears the ug_ session and
                // cache. Any other stage clears the plain session and cache and also blanks
                // course_term, by writing empty strings rather than removing the keys.
                if (timetableView2.stage == 1) {
                    Context context2 = timetableView2.getContext();
                    Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
                    // The static session is nulled together with its stored copy so that memory
                    // and disk both lose the login. Mode 0 is Context.MODE_PRIVATE.
                    CampusHelper.ugSession = null;
                    context2.getSharedPreferences("ug_course_session", 0).edit().clear().apply();
                    Context context3 = timetableView2.getContext();
                    Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
                    context3.getSharedPreferences("ug_course_table_cache", 0).edit().clear().apply();
                } else {
                    Context context5 = timetableView2.getContext();
                    Intrinsics.checkNotNullExpressionValue(context5, "getContext(...)");
                    CampusHelper.session = null;
                    context5.getSharedPreferences("course_session", 0).edit().clear().apply();
                    Context context6 = timetableView2.getContext();
                    Intrinsics.checkNotNullExpressionValue(context6, "getContext(...)");
                    context6.getSharedPreferences("course_table_cache", 0).edit().clear().apply();
                    Context context7 = timetableView2.getContext();
                    Intrinsics.checkNotNullExpressionValue(context7, "getContext(...)");
                    context7.getSharedPreferences("course_term", 0).edit().putString("code", "").putString("name", "").apply();
                }
                Context context9 = timetableView2.getContext();
                Intrinsics.checkNotNullExpressionValue(context9, "getContext(...)");
                // Custom courses are overwritten with CollectionsKt.emptyList() in both branches, which is why
                // manually added courses go too.
                CampusHelper.saveCustomCourses(context9, CollectionsKt.emptyList());
                Context context10 = timetableView2.getContext();
                Intrinsics.checkNotNullExpressionValue(context10, "getContext(...)");
                // The key is chosen from the stored school_stage "stage" value, which defaults to
                // 0, not from timetableView2.stage. A stored 1 removes only monday_ug; any other
                // value removes monday_yjs and, through the check below, monday as well.
                SharedPreferences.Editor remove = context10.getSharedPreferences("course_first_week", 0).edit().remove(context10.getSharedPreferences("school_stage", 0).getInt("stage", 0) == 1 ? "monday_ug" : "monday_yjs");
                if (context10.getSharedPreferences("school_stage", 0).getInt("stage", 0) != 1) {
                    remove.remove("monday");
                }
                remove.apply();
                Context context11 = timetableView2.getContext();
                Intrinsics.checkNotNullExpressionValue(context11, "getContext(...)");
                // Only the "chosen" key is dropped; the stored "stage" value stays.
                context11.getSharedPreferences("school_stage", 0).edit().remove("chosen").apply();
                // The in-memory table state must be reset before refreshAll and refreshVisibility
                // run, because those calls run afterwards and see the cleared table.
                timetableView2.table = null;
                timetableView2.rawTable = null;
                timetableView2.initialized = false;
                // Each step reads b again and checks it for null. The summary label ends with the
                // placeholder text, a muted color and a 6dp end padding.
                TextView textView = (TextView) summaryRef2.element;
                if (textView != null) {
                    textView.setText("暂无课表");
                }
                TextView textView2 = (TextView) summaryRef2.element;
                if (textView2 != null) {
                    textView2.setTextColor(-7697778);
                }
                TextView textView3 = (TextView) summaryRef2.element;
                if (textView3 != null) {
                    textView3.setPadding(0, 0, timetableView2.dp(6.0f), 0);
                }
                // The detail label gets the same reset, with its own placeholder text.
                TextView textView4 = (TextView) detailRef2.element;
                if (textView4 != null) {
                    textView4.setText("未设置");
                }
                TextView textView5 = (TextView) detailRef2.element;
                if (textView5 != null) {
                    textView5.setTextColor(-7697778);
                }
                TextView textView6 = (TextView) detailRef2.element;
                if (textView6 != null) {
                    textView6.setPadding(0, 0, timetableView2.dp(6.0f), 0);
                }
                timetableView2.refreshAll();
                timetableView2.refreshVisibility();
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(timetableView2.getContext(), "已清空", 0).show();
                break;
        }
        // Both kinds return the same value, Unit.INSTANCE.
        return Unit.INSTANCE;
    }
}
