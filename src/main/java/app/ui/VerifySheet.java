/*
 * Bottom-sheet dialog that shows sync progress for a list of step names. show() builds the
 * scrim, a sheet holding a ring, a bar and one row per step, and the full-screen dialog, and it
 * must run before any method that touches sheet, scrim, retryButton, checkIcons or statusViews.
 * Callers then drive it by step index through setItemChecking, setItemDone and setItemFailed,
 * use animateProgress for the overall percent, and close it with finish() or dismiss(). The states
 * array records each row's state, and the dismissing flag makes the exit animation run only once.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class VerifySheet {
    public final View blurTarget;
    /**
     * Row labels; the list size fixes the length of states and the number of rows built in show().
     */
    public final List steps;
    public final Context context;
    /**
     * Filled in show() in step order, so index i matches steps.get(i) and states[i];
     * statusViews follows the same rule.
     */
    public final ArrayList checkIcons;
    public final kotlin.jvm.functions.Function1 onCancel;
    public final kotlin.jvm.functions.Function1 onConfirm;
    public final ProgressBarView progressBar;
    public final ProgressRingView progressRing;
    public final String subtitle;
    public Dialog dialog;
    /**
     * Fraction from 0 to 1; animateProgress starts its animation from this value.
     */
    public float progress;
    public LinearLayout sheet;
    public TextView retryButton;
    public final ArrayList statusViews;
    public boolean finished;
    /**
     * Guards dismiss() so the exit animation and its end action start at most once.
     */
    public boolean dismissing;
    public boolean dismissible;
    /**
     * Per-row state: 0 initial, 1 checking, 2 done, 3 failed, as written by the setItem methods.
     */
    public final int[] states;
    public View scrim;

    /**
     * Ring and bar are created here rather than in show(), so animateProgress can update them even
     * before the sheet exists.
     */
    public VerifySheet(Context context, String subtitle, List steps, View blurTarget, kotlin.jvm.functions.Function1 onConfirm, kotlin.jvm.functions.Function1 onCancel) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        this.context = context;
        this.subtitle = subtitle;
        this.steps = steps;
        this.blurTarget = blurTarget;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.progressRing = new ProgressRingView(context);
        this.progressBar = new ProgressBarView(context);
        this.checkIcons = new ArrayList<>();
        this.statusViews = new ArrayList<>();
        // Every step starts in state 0.
        final int size = steps.size();
        this.states = new int[size];
        for (int i = 0; i < size; i++) { states[i] = 0; }
    }

    /**
     * On API 31 and later, sets a render effect built from two 18dp values on blurTarget when on is
     * true and clears it when on is false. Older versions do nothing, and any exception is
     * swallowed.
     */
    public final void applyBlur(boolean on) {
        if (Build.VERSION.SDK_INT >= 31) {
            View view = this.blurTarget;
            try {
                RenderEffect renderEffect = null;
                if (on) {
                    renderEffect = RenderEffect.createBlurEffect(dp(18.0f), dp(18.0f), Shader.TileMode.CLAMP);
                }
                view.setRenderEffect(renderEffect);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Removes the blur at once, then slides the sheet down by its own height over 280ms on an
     * accelerating curve while the scrim fades out over 220ms. SheetCloseTask receives done
     * when the slide ends.
     */
    public final void dismiss(final boolean done) {
        // A second call returns here even with a different done, so only the first call's done
        // reaches the end action.
        if (this.dismissing) {
            return;
        }
        this.dismissing = true;
        applyBlur(false);
        LinearLayout linearLayout = this.sheet;
        // Without show() the sheet is null, and this branch ends by throwing.
        if (linearLayout == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sheet");
            throw null;
        }
        ViewPropertyAnimator animator = linearLayout.animate();
        LinearLayout linearLayout2 = this.sheet;
        if (linearLayout2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sheet");
            throw null;
        }
        animator.translationY(linearLayout2.getHeight()).setDuration(280L).setInterpolator(new AccelerateInterpolator(1.4f))
                .withEndAction(new SheetCloseTask(this, done)).start();
        View view = this.scrim;
        if (view != null) {
            view.animate().alpha(0.0f).setDuration(220L).start();
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("scrim");
            throw null;
        }
    }

    /**
     * Converts dp to pixels, rounded to nearest: 18dp at density 2.75 gives 49.5 + 0.5 = 50 after
     * truncation.
     */
    public final int dp(float value) {
        return (int) ((value * this.context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Marks the sheet finished and dismissible, fills progress to 100, and posts SheetTask mode 0
     * 600ms later, which is longer than the 320ms fill animation.
     */
    public final void finish() {
        this.finished = true;
        this.dismissible = true;
        animateProgress(100);
        LinearLayout linearLayout = this.sheet;
        if (linearLayout != null) {
            linearLayout.postDelayed(new SheetTask(this, 0), 600L);
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sheet");
            throw null;
        }
    }


    /**
     * The corner radius is given in dp and converted here.
     */
    public final GradientDrawable roundedBackground(int color, float radiusDp) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp(radiusDp));
        background.setColor(color);
        return background;
    }

    /**
     * The size is in sp; bold switches the default typeface to bold.
     */
    public final TextView makeText(String text, float sizeSp, int color, boolean bold) {
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        textView.setIncludeFontPadding(false);
        if (bold) {
            textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        return textView;
    }

    /**
     * Indexes outside the states bounds are ignored; checkIcons and statusViews must already be
     * filled by show().
     */
    public final void setItemChecking(int index) {
        if (index >= 0 && index < this.states.length) {
            this.states[index] = 1;
            ((RotatingView) this.checkIcons.get(index)).setState(1);
            ((TextView) this.statusViews.get(index)).setTextColor(-14935010);
            ((TextView) this.statusViews.get(index)).setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
    }

    /**
     * Same bounds rule as setItemChecking; the label returns to normal weight.
     */
    public final void setItemDone(int index) {
        if (index >= 0 && index < this.states.length) {
            this.states[index] = 2;
            ((RotatingView) this.checkIcons.get(index)).setState(2);
            ((TextView) this.statusViews.get(index)).setTextColor(-14935010);
            ((TextView) this.statusViews.get(index)).setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }
    }

    /**
     * Besides marking the row, this reveals the retry button that show() created hidden, fading it
     * from 0 to 1 over 180ms; each later failure restarts that fade.
     */
    public final void setItemFailed(int index) {
        if (index >= 0 && index < this.states.length) {
            this.states[index] = 3;
            ((RotatingView) this.checkIcons.get(index)).setState(3);
            ((TextView) this.statusViews.get(index)).setTextColor(-50384);
            ((TextView) this.statusViews.get(index)).setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            this.dismissible = true;
            TextView textView = this.retryButton;
            if (textView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("retry");
                throw null;
            }
            textView.setVisibility(View.VISIBLE);
            TextView textView2 = this.retryButton;
            if (textView2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("retry");
                throw null;
            }
            textView2.setAlpha(0.0f);
            TextView textView3 = this.retryButton;
            if (textView3 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("retry");
                throw null;
            }
            textView3.animate().alpha(1.0f).setDuration(180L).start();
        }
    }

    /**
     * percent goes through RangesKt.coerceIn with 0 and 100 and is then divided by 100, so 45 becomes 0.45. An
     * unchanged target is written straight to the ring and the bar; otherwise a 320ms decelerating
     * animation runs from progress to target, with TargetUpdateListener receiving each frame.
     */
    public final void animateProgress(int percent) {
        float target = kotlin.ranges.RangesKt.coerceIn(percent, 0, 100) / 100.0f;
        if (this.progress == target) {
            this.progress = target;
            // 进度没有变化时直接写入并重绘
            this.progressRing.progress = target;
            this.progressRing.invalidate();
            this.progressBar.progress = target;
            this.progressBar.invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(this.progress, target);
        animator.setDuration(320L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new TargetUpdateListener(0,this));
        animator.start();
    }

    /**
     * Builds the whole view tree and the dialog in one pass. Each call appends another set of rows
     * to checkIcons and statusViews.
     */
    public final void show() {
        FrameLayout root = new FrameLayout(this.context);
        View scrim = new View(this.context);
        scrim.setBackgroundColor(-16250866);
        // The scrim starts fully transparent; dismiss() fades it back to 0.
        scrim.setAlpha(0.0f);
        this.scrim = scrim;
        root.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout panel = new LinearLayout(this.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        float radius = dp(28.0f);
        // The first four values are the top-left and top-right radii, so only the top corners are
        // rounded.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
        background.setColor(-1);
        panel.setBackground(background);
        // Clipping to the outline keeps children inside the rounded top corners.
        panel.setClipToOutline(true);
        panel.setElevation(dp(24.0f));
        this.sheet = panel;
        FrameLayout handleFrame = new FrameLayout(this.context);
        handleFrame.setPadding(0, dp(10.0f), 0, dp(2.0f));
        View handle = new View(this.context);
        handle.setBackground(roundedBackground(-3552817, 3.0f));
        // A 38 by 5dp handle, centered in its frame; that frame also receives the drag listener at
        // the end of show().
        handleFrame.addView(handle, new FrameLayout.LayoutParams(dp(38.0f), dp(5.0f), Gravity.CENTER));
        LinearLayout linearLayout2 = this.sheet;
        if (linearLayout2 != null) {
            linearLayout2.addView(handleFrame, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout content = new LinearLayout(this.context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(dp(24.0f), dp(12.0f), dp(24.0f), dp(26.0f));
            LinearLayout titleRow = new LinearLayout(this.context);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout iconBox = new FrameLayout(this.context);
            iconBox.setBackground(roundedBackground(338714362, 10.0f));
            iconBox.addView(new CheckIconView(this.context), new FrameLayout.LayoutParams(dp(17.0f), dp(17.0f), Gravity.CENTER));
            titleRow.addView(iconBox, new LinearLayout.LayoutParams(dp(30.0f), dp(30.0f)));
            TextView title = makeText("正在同步课表", 17.0f, -14935010, false);
            title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            title.setPadding(dp(10.0f), 0, 0, 0);
            titleRow.addView(title);
            content.addView(titleRow);
            TextView subtitleView = makeText(this.subtitle, 14.0f, -7697778, false);
            subtitleView.setPadding(0, dp(5.0f), 0, 0);
            content.addView(subtitleView);
            LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(dp(132.0f), dp(132.0f));
            ringParams.gravity = Gravity.CENTER_HORIZONTAL;
            ringParams.topMargin = dp(22.0f);
            content.addView(this.progressRing, ringParams);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, dp(6.0f));
            barParams.topMargin = dp(20.0f);
            content.addView(this.progressBar, barParams);
            LinearLayout stepList = new LinearLayout(this.context);
            stepList.setOrientation(LinearLayout.VERTICAL);
            int i = 0;
            // One row per step, in list order, which fixes the index the setItem methods use.
            for (int size = this.steps.size(); i < size; i++) {
                LinearLayout stepRow = new LinearLayout(this.context);
                stepRow.setOrientation(LinearLayout.HORIZONTAL);
                stepRow.setGravity(Gravity.CENTER_VERTICAL);
                stepRow.setPadding(0, dp(11.0f), 0, dp(11.0f));
                RotatingView stepIcon = new RotatingView(this.context);
                stepRow.addView(stepIcon, new LinearLayout.LayoutParams(dp(22.0f), dp(22.0f)));
                TextView stepLabel = makeText((String) this.steps.get(i), 15.0f, -5329230, false);
                stepLabel.setPadding(dp(13.0f), 0, 0, 0);
                util.Strings.addWeighted(0, -2, 1.0f, stepRow, stepLabel);
                this.checkIcons.add(stepIcon);
                this.statusViews.add(stepLabel);
                stepList.addView(stepRow, new LinearLayout.LayoutParams(-1, -2));
            }
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, -2);
            listParams.topMargin = dp(12.0f);
            content.addView(stepList, listParams);
            TextView retry = makeText("重试", 15.5f, -1, true);
            retry.setGravity(Gravity.CENTER);
            retry.setBackground(roundedBackground(-13607174, 14.0f));
            retry.setMinimumHeight(dp(48.0f));
            // Hidden until setItemFailed shows it.
            retry.setVisibility(View.GONE);
            retry.setOnClickListener(new SyncRetryClickListener(0, this));
            this.retryButton = retry;
            LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-1, -2);
            retryParams.topMargin = dp(14.0f);
            content.addView(retry, retryParams);
            LinearLayout linearLayout8 = this.sheet;
            if (linearLayout8 != null) {
                util.Strings.addRowWithParams(-1, -2, linearLayout8, content);
                LinearLayout linearLayout9 = this.sheet;
                if (linearLayout9 != null) {
                    // The sheet is pinned to the bottom of the full-screen root.
                    root.addView(linearLayout9, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
                    this.dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    Dialog dialog = this.dialog;
                    // It has to be requested before setContentView below.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Dialog dialog2 = this.dialog;
                    if (dialog2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    dialog2.setContentView(root);
                    Dialog dialog3 = this.dialog;
                    if (dialog3 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    // Not cancelable, so the back key and outside touches do not close it.
                    dialog3.setCancelable(false);
                    Dialog dialog4 = this.dialog;
                    if (dialog4 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    Window window = dialog4.getWindow();
                    if (window != null) {
                        window.setLayout(-1, -1);
                        // Transparent background, no dim and no window animations; the scrim and
                        // the sheet views carry those effects instead.
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        window.setDimAmount(0.0f);
                        window.setWindowAnimations(0);
                    }
                    Dialog dialog5 = this.dialog;
                    if (dialog5 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    dialog5.show();
                    // Blur goes on only after the dialog is showing.
                    applyBlur(true);
                    LinearLayout linearLayout10 = this.sheet;
                    if (linearLayout10 != null) {
                        // Posted so SheetTask mode 1 runs from the sheet's queue after show()
                        // returns.
                        linearLayout10.post(new SheetTask(this, 1));
                        // A click listener makes the root clickable, so taps outside the sheet
                        // land here.
                        root.setOnClickListener(new NoOpClickListener());
                        handleFrame.setOnTouchListener(new SheetDragListener(this));
                        return;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sheet");
                        throw null;
                    }
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sheet");
                    throw null;
                }
            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sheet");
                throw null;
            }
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sheet");
            throw null;
        }
    }
}
