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
                boolean z = state != 0;
                TimetableView timetableView = this.calendar;
                timetableView.pendingLayout = z;
                if (state == 0 && timetableView.mode == 0) {
                    View view = timetableView.weekTitle;
                    if (view == null) { Intrinsics.throwUninitializedPropertyAccessException("weekTitleTxt"); throw null; }
                    // Returns the titles to rest, undoing the shift applied in onPageScrolled.
                    view.animate().translationX(0.0f).setDuration(120L).start();
                    View view2 = timetableView.dateSub;
                    if (view2 == null) { Intrinsics.throwUninitializedPropertyAccessException("dateSubTxt"); throw null; }
                    view2.animate().translationX(0.0f).setDuration(120L).start();
                    ViewPager2 pagerAdapter = timetableView.gridPager;
                    if (pagerAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gridPager");
                        throw null;
                    }
                    // Pager items count from 0 and weeks from 1, so item 0 is week 1.
                    timetableView.setWeek(pagerAdapter.getCurrentItem() + 1, true);
                    return;
                }
                return;
            }
            default: {
                boolean z = state != 0;
                TimetableView timetableView = this.calendar;
                timetableView.pendingLayout = z;
                if (state == 0 && timetableView.mode == 1) {
                    ViewPager2 pagerAdapter = timetableView.listPager;
                    if (pagerAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("listPager");
                        throw null;
                    }
                    // The selected day comes from the list page index, with 0 and 6 passed to
                    // RangesKt.coerceIn, and the strip, counts and back pill are rebuilt from it.
                    timetableView.today = RangesKt.coerceIn(pagerAdapter.getCurrentItem(), 0, 6);
                    timetableView.buildDayStrip();
                    timetableView.updateCounts();
                    timetableView.updateBackPill();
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
                TimetableView timetableView = this.calendar;
                // No live tracking happens outside grid mode or before the first-week time is
                // known.
                if (timetableView.mode == 0 && timetableView.firstWeekMillis() > 0) {
                    // Rounds to the page that is more than half shown: position 3 with offset 0.7
                    // gives week 5, and with offset 0.3 gives week 4.
                    int nextWeek = position + 1 + (offset > 0.5f ? 1 : 0);
                    // An unchanged or out-of-range week skips the label and count updates, but the
                    // slide below still runs.
                    if (nextWeek != timetableView.week && 1 <= nextWeek && nextWeek <= timetableView.maxWeek()) {
                        timetableView.week = nextWeek;
                        TextView textView = timetableView.weekTitle;
                        if (textView == null) { Intrinsics.throwUninitializedPropertyAccessException("weekTitleTxt"); throw null; }
                        textView.setText(timetableView.weekLabel());
                        TextView textView2 = timetableView.dateSub;
                        if (textView2 == null) { Intrinsics.throwUninitializedPropertyAccessException("dateSubTxt"); throw null; }
                        textView2.setText(timetableView.weekRangeLabel(nextWeek));
                        timetableView.updateCounts();
                        timetableView.updateBackPill();
                    }
                    // At offset 0.5 the title moves -4.5 dp and the subtitle moves 60% of that,
                    // -2.7 dp, giving a slight parallax.
                    float translationX = (-offset) * timetableView.dp(9.0f);
                    View view = timetableView.weekTitle;
                    if (view == null) { Intrinsics.throwUninitializedPropertyAccessException("weekTitleTxt"); throw null; }
                    view.setTranslationX(translationX);
                    View view2 = timetableView.dateSub;
                    if (view2 == null) { Intrinsics.throwUninitializedPropertyAccessException("dateSubTxt"); throw null; }
                    view2.setTranslationX(translationX * 0.6f);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }
}
