/*
 * Reacts to paging of the timetable's two pagers: pageType 0 drives the week grid, and any other
 * value drives the day list. onPageScrolled tracks the week live while the grid is dragged and slides
 * the titles with the offset. onPageScrollStateChanged, once state returns to 0, settles the titles and commits
 * the week or day the pager stopped on. Both write straight into TimetableView fields.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * 日历页面监听器, 记录周变化
 */
public final class CalendarPageListener extends ViewPager2.OnPageChangeCallback {
    public final int pageType;
    public final TimetableView calendar;

    public CalendarPageListener(int pageType, TimetableView calendar) {
        this.pageType = pageType;
        this.calendar = calendar;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        switch (pageType) {
            case 0: {
                // Any non-zero state marks a layout as pending; the flag clears when the state
                // returns to 0.
                boolean scrolling = state != 0;
                TimetableView view = this.calendar;
                view.pendingLayout = scrolling;
                if (state == 0 && view.mode == 0) {
                    View weekTitle = view.weekTitle;
                    if (weekTitle == null) { Intrinsics.throwUninitializedPropertyAccessException("weekTitleTxt"); throw null; }
                    // Returns the titles to rest, undoing the shift applied in onPageScrolled.
                    weekTitle.animate().translationX(0.0f).setDuration(120L).start();
                    View dateSub = view.dateSub;
                    if (dateSub == null) { Intrinsics.throwUninitializedPropertyAccessException("dateSubTxt"); throw null; }
                    dateSub.animate().translationX(0.0f).setDuration(120L).start();
                    ViewPager2 pager = view.gridPager;
                    if (pager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gridPager");
                        throw null;
                    }
                    // Pager items count from 0 and weeks from 1, so item 0 is week 1.
                    view.setWeek(pager.getCurrentItem() + 1, true);
                    return;
                }
                return;
            }
            default: {
                boolean scrolling = state != 0;
                TimetableView view = this.calendar;
                view.pendingLayout = scrolling;
                if (state == 0 && view.mode == 1) {
                    ViewPager2 pager = view.listPager;
                    if (pager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("listPager");
                        throw null;
                    }
                    // The selected day comes from the list page index, with 0 and 6 passed to
                    // RangesKt.coerceIn, and the strip, counts and back pill are rebuilt from it.
                    view.today = RangesKt.coerceIn(pager.getCurrentItem(), 0, 6);
                    view.buildDayStrip();
                    view.updateCounts();
                    view.updateBackPill();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int pixels) {
        switch (pageType) {
            case 0: {
                TimetableView view = this.calendar;
                // No live tracking happens outside grid mode or before the first-week time is
                // known.
                if (view.mode == 0 && view.firstWeekMillis() > 0) {
                    // Rounds to the page that is more than half shown: position 3 with offset 0.7
                    // gives week 5, and with offset 0.3 gives week 4.
                    int nextWeek = position + 1 + (offset > 0.5f ? 1 : 0);
                    // An unchanged or out-of-range week skips the label and count updates, but the
                    // slide below still runs.
                    if (nextWeek != view.week && 1 <= nextWeek && nextWeek <= view.maxWeek()) {
                        view.week = nextWeek;
                        TextView weekTitleText = view.weekTitle;
                        if (weekTitleText == null) { Intrinsics.throwUninitializedPropertyAccessException("weekTitleTxt"); throw null; }
                        weekTitleText.setText(view.weekLabel());
                        TextView dateSubText = view.dateSub;
                        if (dateSubText == null) { Intrinsics.throwUninitializedPropertyAccessException("dateSubTxt"); throw null; }
                        dateSubText.setText(view.weekRangeLabel(nextWeek));
                        view.updateCounts();
                        view.updateBackPill();
                    }
                    // At offset 0.5 the title moves -4.5 dp and the subtitle moves 60% of that,
                    // -2.7 dp, giving a slight parallax.
                    float translationX = (-offset) * view.dp(9.0f);
                    View weekTitle = view.weekTitle;
                    if (weekTitle == null) { Intrinsics.throwUninitializedPropertyAccessException("weekTitleTxt"); throw null; }
                    weekTitle.setTranslationX(translationX);
                    View dateSub = view.dateSub;
                    if (dateSub == null) { Intrinsics.throwUninitializedPropertyAccessException("dateSubTxt"); throw null; }
                    dateSub.setTranslationX(translationX * 0.6f);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }
}
