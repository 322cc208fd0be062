package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import util.Strings;

public final class TodoItemView extends FrameLayout {

    public final ClipboardPanel panel;

    public final UserTodo todo;

    public final LinearLayout contentLayout;

    public final CheckProgressView checkBox;

    public final StrikethroughTextView titleView;

    public final View metaView;

    public final TextView deleteView;

    /**
     * downX, downY and startTranslationX record the touch-down point and the content offset at
     * that moment; later moves are measured from them.
     */
    public float downX;

    public float downY;

    public float startTranslationX;

    /**
     * swiping and scrollingVertically are never both true. Both are reset on every down event and
     * decided at most once per gesture.
     */
    public boolean swiping;

    public boolean scrollingVertically;

    public TodoItemView(ClipboardPanel panel, UserTodo todo) {
        super(panel.getContext());
        // alertColor fills the delete button and colors the overdue or countdown text.
        int alertColor = panel.alertColor;
        Intrinsics.checkNotNullParameter(todo, "todo");
        long dueAt = todo.dueAt;
        this.panel = panel;
        this.todo = todo;
        this.contentLayout = panel.newRow();
        this.checkBox = new CheckProgressView(panel, todo.isDone());
        boolean paper = Intrinsics.areEqual(panel.theme, "paper");
        Context context = getContext();
        StrikethroughTextView title = new StrikethroughTextView(panel, context);
        String titleStr = todo.title;
        title.setText(titleStr);
        title.setTextSize(paper ? 14.5F : 15.5F);
        title.setTextColor(todo.isDone() ? Color.rgb(182, 175, 166) : panel.primaryTextColor);
        title.setTypeface(paper ? ClipboardPanel.typefaceForWeight(700) : Typeface.DEFAULT_BOLD);
        title.setLetterSpacing(paper ? -0.014F : 0.0F);
        title.setLineSpacing(panel.dp(2), paper ? 1.42F : 1.25F);
        title.setMaxLines(paper ? 3 : 2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.progress = RangesKt.coerceIn(todo.isDone() ? 1.0F : 0.0F, 0.0F, 1.0F);
        title.invalidate();
        this.titleView = title;
        TextView meta = ClipboardPanel.createTextView(panel, "", 12.0F, panel.secondaryTextColor, 0, 24);
        SpannableStringBuilder metaText = new SpannableStringBuilder();
        String place = todo.place;
        // The meta text takes one of three forms: a done label; a time range when the panel
        // reports an end time; or otherwise a day or time, an optional countdown, the place and
        // the preparation time.
        if (todo.isDone()) {
            metaText.append("已完成");
        } else if (panel.getEndAt(todo) > 0L) {
            metaText.append(AppServices.INSTANCE.formatTimeRange(dueAt, panel.getEndAt(todo), false));
            if (!StringsKt.isBlank(place)) {
                metaText.append(" · ".concat(place));
            }
        } else {
            if (!todo.hasDueTime()) {
                metaText.append(panel.resolveDate(todo).equals(panel.today) ? "今天 · 没定时间"
                        : panel.formatRelativeDay(panel.resolveDate(todo)).concat(" · 没定时间"));
            } else {
                Locale locale = Locale.CHINA;
                String timeText = new SimpleDateFormat("HH:mm", locale).format(Long.valueOf(dueAt));
                LocalDate day = panel.resolveDate(todo);
                if (panel.isAllDay(todo)) {
                    timeText = "全天";
                }
                if (!day.equals(panel.today)) {
                    timeText = panel.formatRelativeDay(day) + " " + timeText;
                }
                metaText.append(timeText);
                if (todo.isOverdue()) {
                    metaText.append("  ·  ");
                    int start = metaText.length();
                    metaText.append("已过 " + ClipboardPanel.formatDuration(System.currentTimeMillis() - dueAt));
                    // The span runs from start to the new end, so only the elapsed-time text takes
                    // alertColor.
                    metaText.setSpan(new ForegroundColorSpan(alertColor), start, metaText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    long remain = dueAt - System.currentTimeMillis();
                    // Countdown only for today's items due within the next four hours
                    if (day.equals(panel.today) && 1L <= remain && remain < 14400001L) {
                        metaText.append("  ·  ");
                        int start = metaText.length();
                        metaText.append("还有 " + ClipboardPanel.formatDuration(remain));
                        metaText.setSpan(new ForegroundColorSpan(alertColor), start, metaText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            if (!StringsKt.isBlank(place)) {
                metaText.append("  ·  ");
                metaText.append(place);
            }
            int prepMin = todo.prepMin;
            if (prepMin > 0) {
                metaText.append("  ·  提前 " + prepMin + " 分钟到场");
            }
        }
        meta.setText(metaText);
        if (todo.isDone()) {
            meta.setAlpha(0.55F);
        }
        // In paper theme the meta area comes from buildRows instead of the text built above.
        this.metaView = paper ? ClipboardPanel.buildRows(panel, todo) : meta;
        TextView deleteButton = ClipboardPanel.createTextView(panel, "删除", 14.0F, -1, 0, 16);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setBackground(panel.roundedBackground(alertColor, 12, null));
        deleteButton.setClickable(true);
        deleteButton.setFocusable(true);
        deleteButton.setContentDescription("删除：" + titleStr);
        // The mode passed to RowClickHandler tells apart the delete button (0), the content (1)
        // and the check box wrapper (2).
        deleteButton.setOnClickListener(new RowClickHandler(panel, this, 0));
        this.deleteView = deleteButton;
        // The delete button starts INVISIBLE and keeps its layout slot. It is added before the
        // content layout, so the content is drawn over it until the row slides aside.
        this.deleteView.setVisibility(View.INVISIBLE);
        // The button is 76 dp wide and full height; Gravity.END anchors it to the trailing
        // edge.
        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(panel.dp(76), -1, Gravity.END);
        deleteParams.topMargin = panel.dp(2);
        deleteParams.bottomMargin = panel.dp(2);
        addView(this.deleteView, deleteParams);
        if (paper) {
            this.contentLayout.setPadding(panel.dp(14), panel.dp(15), panel.dp(15), panel.dp(14));
            float radius = panel.dpFloat(16.0F);
            int fill;
            if (todo.isDone()) {
                fill = Color.rgb(229, 223, 214);
            } else if (todo.isOverdue()) {
                fill = panel.highlightColor;
            } else if (todo.hasDueTime()) {
                fill = panel.bellColor;
            } else {
                fill = panel.lightHintColor;
            }
            this.contentLayout.setBackground(new CardDrawable(panel, radius, fill, !todo.isDone()));
            this.contentLayout.setElevation(panel.dpFloat(1.0F));
            // Shadow color setters require API 28 or higher.
            if (Build.VERSION.SDK_INT >= 28) {
                this.contentLayout.setOutlineSpotShadowColor(Color.argb(26, 60, 45, 35));
                this.contentLayout.setOutlineAmbientShadowColor(Color.argb(18, 60, 45, 35));
            }
            // Aligned to the top, so the check box lines up with the first line of the title
            // rather than the row's center.
            this.contentLayout.setGravity(Gravity.TOP);
        } else {
            this.contentLayout.setPadding(panel.dp(4), panel.dp(12), panel.dp(4), panel.dp(12));
            this.contentLayout.setBackground(panel.roundedBackground(-1, 14, null));
        }
        this.contentLayout.setClickable(true);
        this.contentLayout.setFocusable(true);
        this.contentLayout.setContentDescription("编辑：" + titleStr);
        this.contentLayout.setOnClickListener(new RowClickHandler(panel, this, 1));
        FrameLayout checkWrapper = new FrameLayout(getContext());
        checkWrapper.setClickable(true);
        checkWrapper.setFocusable(true);
        checkWrapper.setContentDescription(Strings.concat(todo.isDone() ? "恢复：" : "完成：", titleStr));
        checkWrapper.setOnClickListener(new RowClickHandler(panel, this, 2));
        // The box is centered inside a wrapper that is larger than the box, and the wrapper
        // takes the clicks.
        checkWrapper.addView(this.checkBox,
                new FrameLayout.LayoutParams(panel.dp(paper ? 23 : 22), panel.dp(paper ? 23 : 22), Gravity.CENTER));
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
            panel.dp(paper ? 36 : 34), panel.dp(paper ? 23 : 44)
        );
        if (paper) {
            checkParams.topMargin = panel.dp(1);
        }
        this.contentLayout.addView(checkWrapper, checkParams);
        LinearLayout textColumn = panel.newVerticalLayout();
        textColumn.setPadding(panel.dp(2), panel.dp(1), panel.dp(8), panel.dp(1));
        textColumn.addView(this.titleView, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(-1, -2);
        metaParams.topMargin = paper ? panel.dp(8) : panel.dp(4);
        textColumn.addView(this.metaView, metaParams);
        // Width 0 with weight 1 lets the text column take all the width left after the check box.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
        this.contentLayout.addView(textColumn, columnParams);
        addView(this.contentLayout, new FrameLayout.LayoutParams(-1, -2));
        // A paper row whose id is in changedIds, with animations on, starts hidden, 14 dp lower
        // and at 97.5% scale. It then posts ViewAnimRunnable mode 1 to run after layout.
        if (paper && panel.changedIds.contains(todo.id) && panel.animationsEnabled()) {
            this.setAlpha(0.0F);
            this.setTranslationY(panel.dp(14));
            this.setScaleX(0.975F);
            this.setScaleY(0.975F);
            this.post(new ViewAnimRunnable(this, 1));
        }
    }

    /**
     * Slides the content back to offset 0, taking 180 ms or no time when animations are off, and
     * runs ViewAnimRunnable mode 0 when the slide ends. The panel's listener is cleared only if it
     * still points at this row, so a newer open row is not forgotten.
     */
    public final void closeSwipe() {
        ViewPropertyAnimator animator = this.contentLayout.animate().translationX(0.0F);
        long duration;
        if (this.panel.animationsEnabled()) {
            duration = 180L;
        } else {
            duration = 0L;
        }

        animator.setDuration(duration).withEndAction(new ViewAnimRunnable(this, 0)).start();
        if (this.panel.swipedRow == this) {
            this.panel.swipedRow = null;
        }
    }

    /**
     * Stops the row's running slide and fade, as when the panel is replaced while this row is the
     * open one.
     */
    public final void stop() {
        this.contentLayout.animate().cancel();
        this.animate().cancel();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        boolean result = false;
        switch (e.getActionMasked()) {
            // On touch down the current offset is recorded, so a drag on an already open row
            // continues from there, and any other open row is closed.
            case MotionEvent.ACTION_DOWN:
                this.downX = e.getX();
                this.downY = e.getY();
                this.startTranslationX = this.contentLayout.getTranslationX();
                this.swiping = false;
                this.scrollingVertically = false;
                TodoItemView openOne = this.panel.swipedRow;
                if (openOne != this && openOne != null) {
                    openOne.closeSwipe();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - this.downX;
                float dy = e.getY() - this.downY;
                int slop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
                // The direction is decided once, when movement first exceeds the touch slop. A
                // gesture is horizontal only if |dx| is more than 1.2 times |dy|: dx 30 with dy 20
                // is a swipe (30 > 24), while dx 30 with dy 26 counts as vertical scrolling.
                if (!this.swiping && !this.scrollingVertically && Math.max(Math.abs(dx), Math.abs(dy)) > slop) {
                    this.swiping = Math.abs(dx) > Math.abs(dy) * 1.2f;
                    this.scrollingVertically = !this.swiping;
                }
                // While swiping, the parent is told not to intercept, so an enclosing scroll view
                // keeps out of the gesture, and returning true sends later events to onTouchEvent.
                if (this.swiping) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        if (super.onInterceptTouchEvent(e)) {
            result = true;
        }
        return result;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        View deleteButton = this.deleteView;
        View content = this.contentLayout;
        switch (e.getActionMasked()) {
            // On release after a swipe, a drag past 34 dp to the left opens the row at -80 dp and
            // makes it the panel's one open row; a shorter drag snaps back through closeSwipe.
            case MotionEvent.ACTION_UP:
                if (this.swiping) {
                    if (content.getTranslationX() < -this.panel.dp(34)) {
                        TodoItemView openOne = this.panel.swipedRow;
                        if (openOne != null) {
                            // The listener being this row is treated as no other row, so the row
                            // is not closed while it is opening.
                            if (openOne == this) {
                                openOne = null;
                            }

                            if (openOne != null) {
                                openOne.closeSwipe();
                            }
                        }
                        this.panel.swipedRow = this;
                        deleteButton.setVisibility(View.VISIBLE);
                        ViewPropertyAnimator animator = content.animate().translationX(-this.panel.dp(80));
                        long duration;
                        if (this.panel.animationsEnabled()) {
                            duration = 220L;
                        } else {
                            duration = 0L;
                        }

                        animator.setDuration(duration).setInterpolator(new DecelerateInterpolator()).start();
                    } else {
                        this.closeSwipe();
                    }

                    // performClick is called after either outcome, and the release is consumed.
                    super.performClick();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.swiping) {
                    deleteButton.setVisibility(View.VISIBLE);
                    content.animate().cancel();
                    float start = this.startTranslationX;
                    // The content follows the finger from its starting offset, clamped between -96
                    // dp and 0. Example: a row open at -80 dp dragged 30 dp further left gives
                    // -110, which is clamped to -96.
                    content.setTranslationX(RangesKt.coerceIn(e.getX() + start - this.downX, -(float) this.panel.dp(96), 0.0F));
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always closes the row and is consumed.
                this.closeSwipe();
                return true;
            default:
                break;
        }
        // Events not handled above are consumed while swiping; otherwise FrameLayout handles them.
        return this.swiping || super.onTouchEvent(e);
    }

    /**
     * Reports the click as handled whatever the parent class returns.
     */
    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
