/*
 * One click handler shared by three kinds of views: mode chooses the branch, and idx carries the
 * week, day or tab index. The BottomTabBar constructor always sets mode 2, while the TimetableView
 * constructor takes 0 or 1. Each branch casts owner to match its mode, so pairing a mode with the
 * wrong owner throws ClassCastException.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

/** mode 区分三处点击：0 选周 / 1 切换日期 / 2 底栏 tab。 */
public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final int idx;
    public final ViewGroup owner;

    public ViewClickListener(int idx, BottomTabBar owner) { this.mode = 2; this.idx = idx; this.owner = owner; }

    public ViewClickListener(TimetableView owner, int idx, int mode) { this.mode = mode; this.owner = owner; this.idx = idx; }

    @Override public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                TimetableView view = (TimetableView) owner;
                view.dismissSheet();
                view.setWeek(idx, false);
                view.refreshAll();
            }
            case 1 -> {
                TimetableView view = (TimetableView) owner;
                // Day clicks are ignored entirely while a layout is pending.
                if (!view.pendingLayout) {
                    view.today = idx;
                    if (view.mode == 1) view.listPager.setCurrentItem(idx, true);
                    view.refreshHeader();
                    // 周视图：滚到当前周
                    if (view.mode == 0) view.scrollToWeek(view.week);
                }
            }
            default -> {
                BottomTabBar bar = (BottomTabBar) owner;
                // Tab 1 fires only while the course tab is visible; a null onTabClick turns the
                // click into a no-op.
                if (idx != 1 || bar.courseVisible) {
                    if (bar.onTabClick != null) bar.onTabClick.invoke(idx);
                }
            }
        }
    }

}
