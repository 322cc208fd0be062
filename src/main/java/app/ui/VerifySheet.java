/*
 * Bottom-sheet dialog that shows sync progress for a list of course names. show() builds the
 * scrim, a sheet holding a ring, a bar and one row per course, and the full-screen dialog, and it
 * must run before any method that touches sheet, scrim, retryButton, checkIcons or statusViews.
 * Callers then drive it by course index through setItemChecking, setItemDone and setItemFailed,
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
    public final List courses;
    public final Context context;
    /**
     * Filled in show() in course order, so index i matches courses.get(i) and states[i];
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
    public boolean started;
    /**
     * Guards dismiss() so the exit animation and its end action start at most once.
     */
    public boolean dismissing;
    public boolean retryShown;
    /**
     * Per-row state: 0 initial, 1 checking, 2 done, 3 failed, as written by the setItem methods.
     */
    public final int[] states;
    public View scrim;

    /**
     * Ring and bar are created here rather than in show(), so animateProgress can update them even
     * before the sheet exists.
     */
    public VerifySheet(Context context2, String str, List list, View view, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function1 function12) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "subtitle");
        this.context = context2;
        this.subtitle = str;
        this.courses = list;
        this.blurTarget = view;
        this.onConfirm = function1;
        this.onCancel = function12;
        this.progressRing = new ProgressRingView(context2);
        this.progressBar = new ProgressBarView(context2);
        this.checkIcons = new ArrayList<>();
        this.statusViews = new ArrayList<>();
        // Every course starts in state 0.
        final int size = list.size();
        this.states = new int[size];
        for (int i = 0; i < size; i++) { states[i] = 0; }
    }

    /**
     * On API 31 and later, sets a render effect built from two 18dp values on blurTarget when z is
     * true and clears it when z is false. Older versions do nothing, and any exception is
     * swallowed.
     */
    public final void applyBlur(boolean z) {
        if (Build.VERSION.SDK_INT >= 31) {
            View view = this.blurTarget;
            try {
                RenderEffect renderEffect = null;
                if (z) {
                    float dp = dp(18.0f);
                    float dp2 = dp(18.0f);
                    Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                    renderEffect = RenderEffect.createBlurEffect(dp, dp2, tileMode);
                }
                view.setRenderEffect(renderEffect);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Removes the blur at once, then slides the sheet down by its own height over 280ms on an
     * accelerating curve while the scrim fades out over 220ms. SheetCloseTask receives z
     * when the slide ends.
     */
    public final void dismiss(final boolean z) {
        // A second call returns here even with a different z, so only the first call's z reaches
        // the end action.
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
                .withEndAction(new SheetCloseTask(this, z)).start();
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
    public final int dp(float f) {
        return (int) ((f * this.context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Marks the sheet started and retryShown, fills progress to 100, and posts SheetTask mode 0
     * 600ms later, which is longer than the 320ms fill animation.
     */
    public final void finish() {
        this.started = true;
        this.retryShown = true;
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
     * Shape 0 is a rectangle; the corner radius is given in dp and converted here.
     */
    public final GradientDrawable roundedBackground(int i, float f) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadius(dp(f));
        gradientDrawable.setColor(i);
        return gradientDrawable;
    }

    /**
     * Text size unit 2 is sp; z switches the default typeface to bold.
     */
    public final TextView makeText(String str, float f, int i, boolean z) {
        TextView textView = new TextView(this.context);
        textView.setText(str);
        textView.setTextSize(2, f);
        textView.setTextColor(i);
        textView.setIncludeFontPadding(false);
        if (z) {
            textView.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        }
        return textView;
    }

    /**
     * Indexes outside the states bounds are ignored; checkIcons and statusViews must already be
     * filled by show().
     */
    public final void setItemChecking(int i) {
        if (i >= 0 && i < this.states.length) {
            this.states[i] = 1;
            ((RotatingView) this.checkIcons.get(i)).setState(1);
            ((TextView) this.statusViews.get(i)).setTextColor(-14935010);
            ((TextView) this.statusViews.get(i)).setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        }
    }

    /**
     * Same bounds rule as setItemChecking; the label returns to normal weight.
     */
    public final void setItemDone(int i) {
        if (i >= 0 && i < this.states.length) {
            this.states[i] = 2;
            ((RotatingView) this.checkIcons.get(i)).setState(2);
            ((TextView) this.statusViews.get(i)).setTextColor(-14935010);
            ((TextView) this.statusViews.get(i)).setTypeface(Typeface.create(Typeface.DEFAULT, 0));
        }
    }

    /**
     * Besides marking the row, this reveals the retry button that show() created hidden, fading it
     * from 0 to 1 over 180ms; each later failure restarts that fade.
     */
    public final void setItemFailed(int i) {
        if (i >= 0 && i < this.states.length) {
            this.states[i] = 3;
            ((RotatingView) this.checkIcons.get(i)).setState(3);
            ((TextView) this.statusViews.get(i)).setTextColor(-50384);
            ((TextView) this.statusViews.get(i)).setTypeface(Typeface.create(Typeface.DEFAULT, 1));
            this.retryShown = true;
            TextView textView = this.retryButton;
            if (textView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("retry");
                throw null;
            }
            textView.setVisibility(0);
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
     * i goes through RangesKt.coerceIn with 0 and 100 and is then divided by 100, so 45 becomes 0.45. An
     * unchanged target is written straight to the ring and the bar; otherwise a 320ms decelerating
     * animation runs from progress to target, with TargetUpdateListener receiving each frame.
     */
    public final void animateProgress(int i) {
        float target = kotlin.ranges.RangesKt.coerceIn(i, 0, 100) / 100.0f;
        if (this.progress == target) {
            this.progress = target;
            // 进度没有变化时直接写入并重绘
            this.progressRing.progress = target;
            this.progressRing.invalidate();
            this.progressBar.progress = target;
            this.progressBar.invalidate();
            return;
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(this.progress, target);
        ofFloat.setDuration(320L);
        ofFloat.setInterpolator(new DecelerateInterpolator());
        ofFloat.addUpdateListener(new TargetUpdateListener(0,this));
        ofFloat.start();
    }

    /**
     * Builds the whole view tree and the dialog in one pass. Each call appends another set of rows
     * to checkIcons and statusViews.
     */
    public final void show() {
        float dp;
        FrameLayout frameLayout = new FrameLayout(this.context);
        View view = new View(this.context);
        view.setBackgroundColor(-16250866);
        // The scrim starts fully transparent; dismiss() fades it back to 0.
        view.setAlpha(0.0f);
        this.scrim = view;
        frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(1);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        float dp3 = dp(28.0f);
        float dp4 = dp(28.0f);
        float dp5 = dp(28.0f);
        dp = dp(28.0f);
        // The first four values are the top-left and top-right radii, so only the top corners are
        // rounded.
        gradientDrawable.setCornerRadii(new float[]{dp3, dp4, dp5, dp, 0.0f, 0.0f, 0.0f, 0.0f});
        gradientDrawable.setColor(-1);
        linearLayout.setBackground(gradientDrawable);
        // Clipping to the outline keeps children inside the rounded top corners.
        linearLayout.setClipToOutline(true);
        linearLayout.setElevation(dp(24.0f));
        this.sheet = linearLayout;
        FrameLayout frameLayout2 = new FrameLayout(this.context);
        frameLayout2.setPadding(0, dp(10.0f), 0, dp(2.0f));
        View view2 = new View(this.context);
        view2.setBackground(roundedBackground(-3552817, 3.0f));
        // A 38 by 5dp handle, centered in its frame; that frame also receives the drag listener at
        // the end of show().
        frameLayout2.addView(view2, new FrameLayout.LayoutParams(dp(38.0f), dp(5.0f), 17));
        LinearLayout linearLayout2 = this.sheet;
        if (linearLayout2 != null) {
            linearLayout2.addView(frameLayout2, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout linearLayout3 = new LinearLayout(this.context);
            linearLayout3.setOrientation(1);
            linearLayout3.setPadding(dp(24.0f), dp(12.0f), dp(24.0f), dp(26.0f));
            LinearLayout linearLayout4 = new LinearLayout(this.context);
            linearLayout4.setOrientation(0);
            linearLayout4.setGravity(16);
            FrameLayout frameLayout3 = new FrameLayout(this.context);
            frameLayout3.setBackground(roundedBackground(338714362, 10.0f));
            frameLayout3.addView(new CheckIconView(this.context), new FrameLayout.LayoutParams(dp(17.0f), dp(17.0f), 17));
            linearLayout4.addView(frameLayout3, new LinearLayout.LayoutParams(dp(30.0f), dp(30.0f)));
            TextView makeText = makeText("正在同步课表", 17.0f, -14935010, false);
            makeText.setTypeface(Typeface.create("sans-serif-medium", 0));
            makeText.setPadding(dp(10.0f), 0, 0, 0);
            linearLayout4.addView(makeText);
            linearLayout3.addView(linearLayout4);
            TextView makeText2 = makeText(this.subtitle, 14.0f, -7697778, false);
            makeText2.setPadding(0, dp(5.0f), 0, 0);
            linearLayout3.addView(makeText2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp(132.0f), dp(132.0f));
            layoutParams.gravity = 1;
            layoutParams.topMargin = dp(22.0f);
            linearLayout3.addView(this.progressRing, layoutParams);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, dp(6.0f));
            layoutParams2.topMargin = dp(20.0f);
            linearLayout3.addView(this.progressBar, layoutParams2);
            LinearLayout linearLayout5 = new LinearLayout(this.context);
            linearLayout5.setOrientation(1);
            int i = 0;
            // One row per course, in list order, which fixes the index the setItem methods use.
            for (int size = this.courses.size(); i < size; i++) {
                LinearLayout linearLayout6 = new LinearLayout(this.context);
                linearLayout6.setOrientation(0);
                linearLayout6.setGravity(16);
                linearLayout6.setPadding(0, dp(11.0f), 0, dp(11.0f));
                RotatingView progressRingView2 = new RotatingView(this.context);
                linearLayout6.addView(progressRingView2, new LinearLayout.LayoutParams(dp(22.0f), dp(22.0f)));
                TextView makeText3 = makeText((String) this.courses.get(i), 15.0f, -5329230, false);
                makeText3.setPadding(dp(13.0f), 0, 0, 0);
                util.Strings.addWeighted(0, -2, 1.0f, linearLayout6, makeText3);
                this.checkIcons.add(progressRingView2);
                this.statusViews.add(makeText3);
                linearLayout5.addView(linearLayout6, new LinearLayout.LayoutParams(-1, -2));
            }
            LinearLayout linearLayout7 = linearLayout3;
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams3.topMargin = dp(12.0f);
            linearLayout7.addView(linearLayout5, layoutParams3);
            TextView makeText4 = makeText("重试", 15.5f, -1, true);
            makeText4.setGravity(17);
            makeText4.setBackground(roundedBackground(-13607174, 14.0f));
            makeText4.setMinimumHeight(dp(48.0f));
            // Hidden (GONE) until setItemFailed shows it.
            makeText4.setVisibility(8);
            makeText4.setOnClickListener(new SyncRetryClickListener(0, this));
            this.retryButton = makeText4;
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams4.topMargin = dp(14.0f);
            linearLayout7.addView(makeText4, layoutParams4);
            LinearLayout linearLayout8 = this.sheet;
            if (linearLayout8 != null) {
                util.Strings.addRowWithParams(-1, -2, linearLayout8, linearLayout7);
                LinearLayout linearLayout9 = this.sheet;
                if (linearLayout9 != null) {
                    // Gravity 80 pins the sheet to the bottom of the full-screen root.
                    frameLayout.addView(linearLayout9, new FrameLayout.LayoutParams(-1, -2, 80));
                    this.dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    Dialog dialog = this.dialog;
                    // Feature 1 is no title; it has to be requested before setContentView below.
                    dialog.requestWindowFeature(1);
                    Dialog dialog2 = this.dialog;
                    if (dialog2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    dialog2.setContentView(frameLayout);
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
                        frameLayout.setOnClickListener(new NoOpClickListener());
                        frameLayout2.setOnTouchListener(new SheetDragListener(this));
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
