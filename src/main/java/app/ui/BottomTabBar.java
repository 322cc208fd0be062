/*
 * Floating bottom navigation bar with four tabs and a highlight pill drawn behind them. The
 * constructor builds a rounded background, the pill and a horizontal row of equal-width tabs,
 * recording each tab's container, glyph and label in tabs. onLayout sizes the pill to one tab and
 * parks it under selectedIndex unless an animation is running. selectTab either snaps the pill
 * into place or starts a 360 ms animator. updateTabColors shades every tab by how close the pill's
 * center is to that tab's center.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Triple;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class BottomTabBar extends FrameLayout {
    /**
     * True while the move animator drives the pill. While it is set, onLayout leaves the pill's
     * position alone and updateTabColors forces every tab other than fromIndex and toIndex to the
     * inactive look.
     */
    public boolean animating;
    public boolean courseVisible = true;
    public int fromIndex;
    public final int inactiveColor = -10654844;
    public final int activeColor = -15590349;
    public final int pillColor = -13607174;
    public final double labelSize = 17.0d;
    public ValueAnimator moveAnimator;
    public final double pillOffset = Math.sqrt(0.5239d) * 17.0d;
    public final double pillRadius = 11.729999999999999d;
    public ValueAnimator resetAnimator;
    public int selectedIndex;
    /**
     * Current x of the pill. It is the start point of the next animation and the value
     * updateTabColors measures distances from.
     */
    public float selectionOffset;
    public boolean settled;
    public final View pill;
    /**
     * One RowViews per tab, at indexes 0 to 3 in spec order. The getters and setCourseVisible read
     * fixed slots of this list, so the four tabs must exist.
     */
    public final ArrayList tabs = new ArrayList();
    public final LinearLayout tabRow;
    public Function1 onTabClick;
    public int toIndex;

    public BottomTabBar(MainActivity mainActivity) {
        super(mainActivity);
        setClipChildren(false);
        setClipToPadding(false);
        setOutlineProvider(new TabBarOutlineProvider());
        setElevation(dpToPx(11.0f));
        View backgroundView = new View(getContext());
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-788529153, -385875969});
        // A 999dp corner radius fully rounds both ends at this bar's height.
        background.setCornerRadius(dpToPx(999.0f));
        background.setStroke(dpToPx(1.0f), -855638017);
        backgroundView.setBackground(background);
        addView(backgroundView, new FrameLayout.LayoutParams(-1, -1));
        View pillView = new View(getContext());
        GradientDrawable pillBackground = new GradientDrawable();
        pillBackground.setCornerRadius(dpToPx(999.0f));
        pillBackground.setColor(-167772161);
        pillBackground.setStroke(dpToPx(1.0f), -2130706433);
        pillView.setBackground(pillBackground);
        pillView.setElevation(0.0f);
        this.pill = pillView;
        // The pill is 52dp tall with a 4dp top margin, which leaves 4dp below it in the 60dp bar.
        // Its width stays 0 until onLayout copies a tab's width into it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, dpToPx(52.0f));
        layoutParams.topMargin = dpToPx(4.0f);
        // Added before the tab row, so FrameLayout draws the pill underneath the tabs.
        addView(this.pill, layoutParams);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(0);
        this.tabRow = row;
        addView(row, new FrameLayout.LayoutParams(-1, -1));
        // Each entry: glyph id, label, tab index.
        for (Triple tabSpec : (List<Triple>) ArraysKt.asList(new Triple[]{new Triple(0, "首页", 0), new Triple(19, "课表", 1), new Triple(3, "记录", 2), new Triple(15, "我的", 3)})) {
            int glyphId = ((Number) tabSpec.getFirst()).intValue();
            String label = (String) tabSpec.getSecond();
            int index = ((Number) tabSpec.getThird()).intValue();
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(1);
            tab.setGravity(17);
            tab.setPadding(0, dpToPx(7.0f), 0, dpToPx(6.0f));
            tab.setClickable(true);
            // Clicks carry the index from the tab spec, not the loop position.
            tab.setOnClickListener(new ViewClickListener(index, this));
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            GlyphView glyph = new GlyphView(context, glyphId);
            glyph.setTint(this.inactiveColor);
            tab.addView(glyph, new LinearLayout.LayoutParams(dpToPx(24.0f), dpToPx(24.0f)));
            TextView labelView = new TextView(getContext());
            labelView.setText(label);
            labelView.setTextSize(11.5f);
            labelView.setTextColor(this.inactiveColor);
            labelView.setGravity(17);
            labelView.setPadding(0, dpToPx(2.0f), 0, 0);
            labelView.setIncludeFontPadding(false);
            tab.addView(labelView, new LinearLayout.LayoutParams(-2, -2));
            LinearLayout rowView = this.tabRow;
            if (rowView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("row");
                throw null;
            }
            // Zero width with weight 1 gives every visible tab an equal share of the row.
            rowView.addView(tab, new LinearLayout.LayoutParams(0, -1, 1.0f));
            this.tabs.add(new RowViews(tab, glyph, labelView));
        }
    }

    public static int blendColor(int start, float fraction, int end) {
        // Mixes each channel linearly from start toward end by the factor t taken from fraction, truncates to
        // int, and drops alpha through Color.rgb. For example, red going from 0 to 200 at 0.25
        // gives 50.
        float t = RangesKt.coerceIn(fraction, 0.0f, 1.0f);
        return Color.rgb((int) (Color.red(start) + ((Color.red(end) - Color.red(start)) * t)), (int) (Color.green(start) + ((Color.green(end) - Color.green(start)) * t)), (int) (Color.blue(start) + ((Color.blue(end) - Color.blue(start)) * t)));
    }

    public final int dpToPx(float dp) {
        // Truncates rather than rounds: 1.5dp at density 2.625 is 3.9375, which becomes 3 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final View getCourseCell() {
        return ((RowViews) this.tabs.get(1)).container;
    }

    public final GlyphView getGlyphConnect() {
        return ((RowViews) this.tabs.get(0)).state;
    }

    public final GlyphView getGlyphCourse() {
        return ((RowViews) this.tabs.get(1)).state;
    }

    public final GlyphView getGlyphSettings() {
        return ((RowViews) this.tabs.get(3)).state;
    }

    public final GlyphView getGlyphTodo() {
        return ((RowViews) this.tabs.get(2)).state;
    }

    public final TextView getLabelConnect() {
        return ((RowViews) this.tabs.get(0)).label;
    }

    public final TextView getLabelCourse() {
        return ((RowViews) this.tabs.get(1)).label;
    }

    public final TextView getLabelSettings() {
        return ((RowViews) this.tabs.get(3)).label;
    }

    public final TextView getLabelTodo() {
        return ((RowViews) this.tabs.get(2)).label;
    }

    public final Function1 getOnTabClick() {
        return this.onTabClick;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ArrayList tabs = this.tabs;
        if (tabs.isEmpty()) {
            return;
        }
        // Tab 0's width sizes the pill. requestLayout is issued only when the width actually
        // changes, so a settled layout does not keep re-triggering itself.
        int width = ((RowViews) tabs.get(0)).container.getWidth();
        if (width > 0) {
            View view = this.pill;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pill");
                throw null;
            }
            if (view.getLayoutParams().width != width) {
                View view2 = this.pill;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pill");
                    throw null;
                }
                view2.getLayoutParams().width = width;
                View view3 = this.pill;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pill");
                    throw null;
                }
                view3.requestLayout();
            }
        }
        // With no animation running, the pill snaps to the selected tab's left edge, which keeps
        // it aligned after any resize.
        if (!this.animating) {
            float pillLeft = ((RowViews) tabs.get(this.selectedIndex)).container.getLeft();
            this.selectionOffset = pillLeft;
            View view4 = this.pill;
            if (view4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pill");
                throw null;
            }
            view4.setTranslationX(pillLeft);
        }
        updateTabColors();
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int size = View.MeasureSpec.getSize(widthSpec);
        // Width is the offered size minus 40dp, kept between 276dp and 340dp, and never below
        // 276dp even when less is offered. Height is always exactly 60dp. At density 2, an offer
        // of 1000 px gives 680, while an offer of 500 px gives 552, wider than what was offered.
        int width = Math.min(dpToPx(340.0f), Math.max(dpToPx(276.0f), size - dpToPx(40.0f)));
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(Math.max(dpToPx(276.0f), Math.min(width, size)), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dpToPx(60.0f), View.MeasureSpec.EXACTLY));
    }

    public final void selectTab(int index, boolean animate) {
        boolean animationsOn;
        // Out-of-range indexes return without changing anything.
        if (index < 0) {
            return;
        }
        ArrayList tabs = this.tabs;
        if (index >= tabs.size()) {
            return;
        }
        int previous = this.selectedIndex;
        boolean changed = index != previous;
        this.selectedIndex = index;
        float left = ((RowViews) tabs.get(index)).container.getLeft();
        // Both animators are cancelled first, so a new selection never competes with a running
        // one.
        ValueAnimator moveAnimator = this.moveAnimator;
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        ValueAnimator resetAnimator = this.resetAnimator;
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
        if (animate && changed) {
            // Skip the animation when system animations are turned off.
            try {
                animationsOn = Settings.Global.getFloat(getContext().getContentResolver(), "animator_duration_scale", 1.0f) != 0.0f;
            } catch (Exception unused) {
                // If the setting cannot be read, animation stays on.
                animationsOn = true;
            }
            if (animationsOn) {
                float from = this.selectionOffset;
                this.fromIndex = previous;
                this.toIndex = index;
                this.animating = true;
                this.settled = false;
                // Distance in px between the pill's current x and the target. It is passed to
                // SpringBounceListener along with both endpoints.
                float distance = Math.abs(left - from);
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(360L);
                animator.addUpdateListener(new SpringBounceListener(this, from, left, distance, index));
                animator.addListener(new IndicatorAnimListener(this, index, left));
                animator.start();
                this.moveAnimator = animator;
                return;
            }
        }
        // Snap path, taken when animation is not requested, the index is unchanged, or animations
        // are off. It places the pill, resets its scale to 1 and refreshes the colors at once.
        this.animating = false;
        this.fromIndex = index;
        this.toIndex = index;
        this.selectionOffset = left;
        View view = this.pill;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        view.setTranslationX(left);
        View view2 = this.pill;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        view2.setScaleX(1.0f);
        View view3 = this.pill;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pill");
            throw null;
        }
        view3.setScaleY(1.0f);
        updateTabColors();
    }

    /**
     * Hiding sets the course tab to View.GONE, so the remaining tabs share the row. If the
     * hidden tab was selected, selection jumps to tab 0 without animation.
     */
    public final void setCourseVisible(boolean visible) {
        this.courseVisible = visible;
        ((RowViews) this.tabs.get(1)).container.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible || this.selectedIndex != 1) {
            return;
        }
        selectTab(0, false);
    }

    public final void setOnTabClick(Function1 listener) {
        this.onTabClick = listener;
    }

    public final void updateTabColors() {
        ArrayList tabs = this.tabs;
        if (tabs.isEmpty()) {
            return;
        }
        int width = ((RowViews) tabs.get(0)).container.getWidth();
        // Width is floored at 1 px so the division below never divides by zero before the first
        // layout.
        if (width < 1) {
            width = 1;
        }
        float offset = this.selectionOffset;
        float tabWidth = width;
        // pillCenter is the pill's center. With 100 px tabs, a pill at 0 gives tab 0 strength 1 and tab 1
        // strength 0. A pill at 50 gives both tabs 0.5, and neither turns bold, since bold needs
        // more than 0.5.
        float pillCenter = (tabWidth / 2.0f) + offset;
        Iterator iterator = tabs.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            int nextIndex = i + 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            RowViews rowViews = (RowViews) item;
            View container = rowViews.container;
            TextView label = rowViews.label;
            GlyphView glyph = rowViews.state;
            float left = container.getLeft();
            float closeness = 1.0f - (Math.abs(pillCenter - ((rowViews.container.getWidth() / 2.0f) + left)) / tabWidth);
            // Highlight strength from the pill's distance to this tab's center.
            float strength = RangesKt.coerceIn(closeness, 0.0f, 1.0f);
            if (this.animating && i != this.fromIndex && i != this.toIndex) {
                strength = 0.0f;
            }
            glyph.setTint(blendColor(this.inactiveColor, strength, this.pillColor));
            // The glyph stroke grows from 1.0 at strength 0 to 1.28 at full strength.
            glyph.setStrokeScale(1.0f + (strength * 0.28f));
            label.setTextColor(blendColor(this.inactiveColor, strength, this.activeColor));
            label.getPaint().setFakeBoldText(strength > 0.5f);
            i = nextIndex;
        }
    }
}
