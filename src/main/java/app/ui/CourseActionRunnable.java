/*
 * Runs one of several TimetableView actions picked by an int code, so callers can post a small
 * fixed set of jobs to the view without a class per job. The codes refresh the pagers, restart a
 * course sync after clearing its stored session, reopen the week picker, hide the back-week pill,
 * set up pager overscroll, launch login, or fetch terms. Code 6 calls fetchTerms directly and
 * returns its result through panel.post as ActionRunnable tag 4, rather than touching the view
 * itself.
 */
package app.ui;

import tasks.ActionRunnable;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager2.widget.ViewPager2;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.collections.CollectionsKt;

public final class CourseActionRunnable implements Runnable {

    /**
     * Any value outside 0 to 6 takes the default branch, which sets up listPager.
     */
    public final int action;
    public final TimetableView panel;

    public CourseActionRunnable(int action, TimetableView panel) {
        this.action = action;
        this.panel = panel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.panel.refreshPagers();
                return;
            case 1: {
                TimetableView panel = this.panel;
                String session;
                // Stage 1 clears the ug_course_session preferences and resumes from
                // CampusHelper.ugSession. Any other stage clears course_session and uses
                // CampusHelper.session, so a stale stored session cannot be reused for the new
                // sync.
                if (panel.stage == 1) {
                    Context context = panel.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    context.getSharedPreferences("ug_course_session", 0).edit().clear().apply();
                    session = CampusHelper.ugSession;
                } else {
                    Context context = panel.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    context.getSharedPreferences("course_session", 0).edit().clear().apply();
                    session = CampusHelper.session;
                }
                // With no saved session there is nothing to sync against, so the user is sent to
                // login instead.
                if (session == null) {
                    panel.launchLogin();
                    return;
                }
                panel.startSync(session);
                return;
            }
            case 2: {
                TimetableView panel = this.panel;
                // Cleared before the picker opens so that another prompt can be queued later.
                panel.startDatePromptQueued = false;
                panel.showStartDatePicker();
                return;
            }
            case 3: {
                View backWeekPill = this.panel.backWeekPill;
                if (backWeekPill != null) {
                    backWeekPill.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("backWeekPill");
                    throw null;
                }
            }
            case 4: {
                TimetableView panel = this.panel;
                ViewGroup gridPager = panel.gridPager;
                RecyclerView pagerChild = null;
                // gridPager is also read as a ViewPager2 below, so ViewPager2 is a ViewGroup. Its first child
                // gets overscroll mode 0 (OVER_SCROLL_ALWAYS) only if it is a RecyclerView, and a null
                // pager ends in an exception.
                if (gridPager != null) {
                    View child = gridPager.getChildAt(0);
                    if (child instanceof RecyclerView) {
                        pagerChild = (RecyclerView) child;
                    }
                    if (pagerChild != null) {
                        pagerChild.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    }
                    ViewPager2 pager = panel.gridPager;
                    if (pager != null) {
                        panel.attachOvershoot(pager);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("gridPager");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gridPager");
                    throw null;
                }
            }
            case 5:
                this.panel.launchLogin();
                return;
            case 6: {
                TimetableView panel = this.panel;
                SchoolTimetableClient client = new SchoolTimetableClient();
                Context context = panel.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                // Always clears course_session here, whatever the stage.
                context.getSharedPreferences("course_session", 0).edit().clear().apply();
                String session = CampusHelper.session;
                // The client gets the session only when one exists; otherwise it asks without a
                // cookie.
                if (session != null) {
                    client.setCookie(session);
                }

                Object result;
                try {
                    result = client.fetchTerms();
                } catch (Exception e) {
                    result = CollectionsKt.emptyList();
                }

                panel.post(new ActionRunnable(4, result, panel));
                return;
            }
            default: {
                // Same setup as code 4, applied to listPager.
                ViewGroup listPager = this.panel.listPager;
                RecyclerView pagerChild = null;
                if (listPager != null) {
                    View child = listPager.getChildAt(0);
                    if (child instanceof RecyclerView) {
                        pagerChild = (RecyclerView) child;
                    }
                    if (pagerChild != null) {
                        pagerChild.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    }
                    ViewPager2 pager = this.panel.listPager;
                    if (pager != null) {
                        this.panel.attachOvershoot(pager);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("listPager");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listPager");
                    throw null;
                }
            }
        }
    }
}
