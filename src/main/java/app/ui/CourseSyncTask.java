/*
 * Runs one stage of timetable import per invocation: stage 0 checks the session, 1 downloads raw
 * timetable data, 2 parses it and 3 saves it. undergraduate picks ScheduleSync or SchoolTimetableClient for
 * every stage, and both are given session as their cookie. Stages hand data forward through fields on
 * the TimetableView (sourceSub, sourceNote, pendingTable) and advance only by calling
 * scheduleReveal with the current and next stage, so they must run in order. Any failure posts a
 * ToastRunnable tagged with gen and the stage, and ends the chain.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * 课表同步任务：按阶段做登录检测 / 拉取课表 / 解析 / 保存。
 * - 成功后 scheduleReveal 派发下一阶段
 * - 失败时 post ToastRunnable 提示
 * - UnknownHost / Timeout 给友好文案，其它异常报"同步失败：..."
 */
public final class CourseSyncTask implements Runnable {
    public final int nextStage;
    public final boolean undergraduate;
    public final TimetableView view;
    /**
     * Forwarded unchanged to every toast, reveal and scheduleReveal call made by this task.
     */
    public final int gen;
    public final String session;

    public CourseSyncTask(int nextStage, boolean undergraduate, TimetableView view, int gen, String session) {
        this.nextStage = nextStage;
        this.undergraduate = undergraduate;
        this.view = view;
        this.gen = gen;
        this.session = session;
    }

    @Override public void run() {
        try {
            switch (nextStage) {
                case 0 -> {
                    boolean ok;
                    if (undergraduate) { ScheduleSync sync = new ScheduleSync(); sync.handle = session; ok = sync.isLoggedIn(); }
                    else { SchoolTimetableClient client = new SchoolTimetableClient(); client.setCookie(session); ok = client.isSessionValid(); }
                    // An invalid session ends the chain here with a toast; stage 1 is never
                    // scheduled.
                    if (!ok) {
                        view.post(new ToastRunnable(gen, 0, "\u8fde\u4e0d\u4e0a\u6559\u52a1\u7cfb\u7edf\uff0c\u68c0\u67e5\u7f51\u7edc\u540e\u70b9\u300c\u91cd\u65b0\u767b\u5f55\u300d\u518d\u8bd5", view));
                        return;
                    }
                    view.scheduleReveal(gen, 0, 1);
                }
                case 1 -> {
                    String sub;
                    String note;
                    if (undergraduate) {
                        ScheduleSync sync = new ScheduleSync();
                        sync.handle = session;
                        sub = sync.fetchSchedule();
                        note = "";
                    } else {
                        SchoolTimetableClient client = new SchoolTimetableClient();
                        client.setCookie(session);
                        // The chosen term code and name persist under course_term, so later
                        // imports and stage 2 reuse them without fetching the term list again.
                        SharedPreferences sp = view.getContext().getSharedPreferences("course_term", Context.MODE_PRIVATE);
                        String term = sp.getString("code", "");
                        // Keeps term non-null before the blank check below.
                        if (term == null) term = "";
                        if (StringsKt.isBlank(term)) {
                            // 没存学期时取标记为当前的学期，没有就退回列表里的第一个
                            ArrayList<TermInfo> terms = client.fetchTerms();
                            TermInfo picked = null;
                            int size = terms.size();
                            for (int i = 0; i < size; i++) {
                                if (terms.get(i).selected) {
                                    picked = terms.get(i);
                                    break;
                                }
                            }
                            // Falls back to the first listed term when none is flagged; an empty
                            // list leaves picked null, so term stays blank and the no-data toast
                            // follows.
                            if (picked == null) picked = (TermInfo) CollectionsKt.firstOrNull(terms);
                            if (picked != null) {
                                term = picked.code;
                                sp.edit().putString("code", term).putString("name", picked.name).apply();
                            }
                        }
                        // A blank term skips the request, and the resulting blank sub triggers the
                        // toast below.
                        sub = StringsKt.isBlank(term) ? "" : client.fetchTimetable(term);
                        note = term;
                    }
                    if (StringsKt.isBlank(sub)) {
                        view.post(new ToastRunnable(gen, 1, "\u6559\u52a1\u7cfb\u7edf\u6ca1\u8fd4\u56de\u8bfe\u8868\u6570\u636e\uff0c\u767b\u5f55\u53ef\u80fd\u5df2\u8fc7\u671f", view));
                        return;
                    }
                    view.sourceSub = sub;
                    // For the school client the note is the term code, which stage 2 passes to
                    // parseCourses together with the stored term name.
                    view.sourceNote = note;
                    view.scheduleReveal(gen, 1, 2);
                }
                case 2 -> {
                    CourseTable parsed;
                    if (undergraduate) {
                        parsed = ScheduleSync.parseSchedule(view.sourceSub);
                    } else {
                        String termName = view.getContext().getSharedPreferences("course_term", Context.MODE_PRIVATE)
                                .getString("name", "");
                        parsed = SchoolTimetableClient.Companion.parseCourses(view.sourceSub, view.sourceNote,
                                termName != null ? termName : "");
                    }
                    // A null result or a table with no rows counts as a parse failure.
                    if (parsed == null || parsed.rows.isEmpty()) {
                        view.post(new ToastRunnable(gen, 2, "\u8bfe\u8868\u89e3\u6790\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u5b66\u6821\u6362\u4e86\u9875\u9762\u683c\u5f0f", view));
                        return;
                    }
                    // 暂存解析结果，下一阶段再保存
                    view.pendingTable = parsed;
                    view.scheduleReveal(gen, 2, 3);
                }
                case 3 -> {
                    CourseTable parsed = view.pendingTable;
                    // If no parsed table is waiting, stage 3 ends silently without saving,
                    // reporting or revealing.
                    if (parsed != null) {
                        if (undergraduate) {
                            CampusHelper.saveUgCourseTable(view.getContext(), parsed);
                        } else {
                            CampusHelper.saveCourseTable(view.getContext(), parsed);
                        }
                        // 导入成功后记一次功能使用
                        CampusHelper.reportFeatureUsage(view.getContext(), "course_import");
                        // Posted only after the save and the usage report; no scheduleReveal
                        // follows, so stage 3 ends the chain.
                        view.post(new DeferredAction(gen, view));
                    }
                }
            }
        } catch (Exception e) {
            String msg;
            if (e instanceof UnknownHostException) msg = "\u8fde\u4e0d\u4e0a\u6559\u52a1\u7cfb\u7edf\uff0c\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5";
            else if (e instanceof SocketTimeoutException) msg = "\u6559\u52a1\u7cfb\u7edf\u54cd\u5e94\u8d85\u65f6\uff0c\u7a0d\u540e\u91cd\u8bd5";
            else { String em = e.getMessage(); msg = "\u540c\u6b65\u5931\u8d25\uff1a".concat(em == null ? e.getClass().getSimpleName() : em); }
            // Reports against nextStage, the stage that was running when the exception escaped.
            // Host lookup and timeout failures get fixed messages; any other failure appends the
            // exception message, or the class name when the message is null.
            view.post(new ToastRunnable(gen, nextStage, msg, view));
        }
    }
}
