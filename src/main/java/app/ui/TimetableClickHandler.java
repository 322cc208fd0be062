/*
 * Runs one of six timetable actions on click, picked by the integer code given at construction.
 * The actions are: load a built-in sample timetable behind a sync-progress sheet, open a slide-in
 * settings drawer, open a default sheet, jump the week pager to the current week, toggle a
 * dropdown menu under the add button, or dismiss the sheet. Every branch reads and writes fields
 * of the one shared TimetableView, such as syncing, popup, week and sheet state. Most listeners it
 * creates are other code-dispatched classes (TimetableBuilder, TimetableAction,
 * DialogClickListener) built on that same view, so the view is the hub that ties the pieces
 * together.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import util.Strings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Stateless apart from its two final fields, so one instance can be reused for every click on the
 * view it is attached to.
 */
public final class TimetableClickHandler implements View.OnClickListener {

    /**
     * Branch selector for onClick: codes 0 to 4 have their own branches, and any other value
     * dismisses the sheet.
     */
    public final int action;
    /**
     * The TimetableView that every branch reads and mutates.
     */
    public final TimetableView owner;

    public TimetableClickHandler(int action, TimetableView owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                final TimetableView self = owner;
                // Guards against a second tap while a run is in progress. Nothing in this branch
                // clears syncing, so some other code must reset it before another sample load can
                // start.
                if (self.syncing) return;
                // 载入示例课表，并走一遍同步进度面板
                self.syncing = true;
                // Blanks the three source labels so that no text from an earlier table is shown
                // with the sample.
                self.showingSample = true;
                self.sourceName = "";
                self.sourceSub = "";
                self.sourceNote = "";
                List<PeriodTime> times = PeriodTimes.periodTimes;
                // Builds one row per entry of PeriodTimes.periodTimes, in the same order. Each row
                // gets a slot labelled from the period index and an empty array of seven cells
                // that fillSampleCourse fills below; the column indexes used here run from 0 to 4.
                ArrayList<CourseRow> rows = new ArrayList<>(times.size());
                for (PeriodTime t : times) {
                    rows.add(new CourseRow(
                        new PeriodSlot(t.index, Strings.wrapInt(t.index, "\u7b2c", "\u8282"), t.section),
                        new CourseCell[7]));
                }
                // This cell is never placed in the grid. It is only wrapped in a list through
                // CollectionsKt.listOf and attached as the extra payload of one sample course.
                CourseCell lecture = new CourseCell(
                    "\u5b66\u672f\u524d\u6cbf\u8bb2\u5ea7",
                    "\u793a\u4f8b",
                    CampusHelper.parseWeeks("1-18\u5468"),
                    "\u5218\u6d0b",
                    "\u65593-202",
                    "",
                    CollectionsKt.emptyList());
                // Each call passes the shared row list, a column index, two period numbers, three
                // strings, an optional serialized extra and a trailing int. The int is 384 for
                // most entries, 128 for the entry that carries the serialized cell and 256 for the
                // last one.
                TimetableView.fillSampleCourse(rows, 0, 1, 2, "\u9ad8\u7b49\u6570\u5b66", "\u65591-201", "\u5f20\u4f1f", null, 384);
                TimetableView.fillSampleCourse(rows, 0, 3, 4, "\u5927\u5b66\u82f1\u8bed", "\u65592-105", "\u674e\u5a1c", null, 384);
                TimetableView.fillSampleCourse(rows, 1, 1, 2, "\u7a0b\u5e8f\u8bbe\u8ba1\u57fa\u7840", "\u4fe1\u606f\u697c 301", "\u738b\u5f3a", null, 384);
                TimetableView.fillSampleCourse(rows, 1, 5, 6, "\u7ebf\u6027\u4ee3\u6570", "\u65591-108", "\u9648\u9759", null, 384);
                TimetableView.fillSampleCourse(rows, 2, 3, 4, "\u5927\u5b66\u7269\u7406", "\u65593-202", "\u5218\u6d0b",
                    CollectionsKt.listOf(lecture), 128);
                TimetableView.fillSampleCourse(rows, 3, 3, 5, "\u6570\u636e\u7ed3\u6784", "\u4fe1\u606f\u697c 204", "\u8d75\u654f", null, 384);
                TimetableView.fillSampleCourse(rows, 4, 1, 2, "\u601d\u60f3\u9053\u5fb7\u4e0e\u6cd5\u6cbb", "\u65592-301", "\u5468\u6d9b", null, 384);
                TimetableView.fillSampleCourse(rows, 4, 7, 8, "\u521b\u65b0\u521b\u4e1a\u5b9e\u8df5", "\u53cc\u521b\u4e2d\u5fc3", "\u5b59\u78ca", null, 256);
                // The sample is held as pendingTable rather than written to table, so the shown
                // timetable does not change until the sync flow finishes with it.
                self.pendingTable = new CourseTable("", "", rows);
                // Clears any earlier cancellation before the new run starts, and increments
                // syncToken for this load.
                self.syncCancelled = false;
                self.syncToken++;

                Context sheetCtx = self.getContext();
                // The sheet gets the view's title, four step labels (one per progress stage) and
                // two TimetableBuilder listeners, codes 2 and 3, bound to the same view.
                VerifySheet sheet = new VerifySheet(
                    sheetCtx,
                    self.buildTitle(),
                    Arrays.asList("\u8fde\u63a5\u6559\u52a1\u7cfb\u7edf", "\u62c9\u53d6\u672c\u5b66\u671f\u8bfe\u8868", "\u89e3\u6790\u8bfe\u7a0b\u4e0e\u4e0a\u8bfe\u65f6\u95f4", "\u540c\u6b65\u5b8c\u6210"),
                    self,
                    new TimetableBuilder(2, self),
                    new TimetableBuilder(3, self));
                // The dialog is stored before it is shown, so the view can reach the open sheet
                // while the progress runs. Progress is reset to step 0 only after show(), and
                // startLoading(0) then drives the steps.
                self.syncDialog = sheet;
                sheet.show();
                sheet.animateProgress(0);
                self.startLoading(0);
                return;
            }
            case 1: {
                final TimetableView self = owner;
                Context ctx = self.getContext();
                // 抽屉宽度：屏宽的 84%，最多 320dp
                int available = (int) (self.getResources().getDisplayMetrics().widthPixels * 0.84f);
                int maxPanelWidth = self.dp(320.0f);
                final int panelWidth = available > maxPanelWidth ? maxPanelWidth : available;

                FrameLayout root = new FrameLayout(ctx);
                // 遮罩初始透明
                final View scrim = new View(ctx);
                // The scrim starts fully transparent so the entrance animation can fade it in
                // while the panel slides.
                scrim.setBackgroundColor(0x6b08080e);
                scrim.setAlpha(0.0f);
                root.addView(scrim, new FrameLayout.LayoutParams(-1, -1));

                final LinearLayout panel = new LinearLayout(ctx);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setBackgroundColor(0xfff2f2f7);
                panel.setElevation(self.dp(16.0f));

                LinearLayout header = new LinearLayout(ctx);
                header.setOrientation(LinearLayout.HORIZONTAL);
                // The title column and the close button line up on their vertical centres.
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.setPadding(self.dp(18.0f), self.dp(22.0f), self.dp(14.0f), self.dp(12.0f));

                LinearLayout titleCol = new LinearLayout(ctx);
                titleCol.setOrientation(LinearLayout.VERTICAL);
                titleCol.addView(self.createText("\u8bfe\u8868\u8bbe\u7f6e", 20.0f, 0xff1c1c1e, true));
                // 副标题：当前学期名；为空白时不显示
                String semester = self.semesterName();
                if (!StringsKt.isBlank(semester)) {
                    TextView sub = self.createText(semester, 12.0f, 0xff8a8a8e, false);
                    sub.setPadding(0, self.dp(3.0f), 0, 0);
                    titleCol.addView(sub);
                }
                // Weight 1 with zero width lets the title column take all the space the fixed 32dp
                // close button leaves.
                header.addView(titleCol, new LinearLayout.LayoutParams(0, -2, 1.0f));

                FrameLayout closeBtn = new FrameLayout(ctx);
                // A 999 radius is far larger than the 32dp button, so the background is drawn as a
                // circle.
                closeBtn.setBackground(self.roundRect(0x1f787880, 999.0f));
                View closeIcon = new IconView(ctx, 13, 0xff8a8a8e);
                closeBtn.addView(closeIcon, new FrameLayout.LayoutParams(self.dp(13.0f), self.dp(13.0f), Gravity.CENTER));
                TimetableView.attachPressFeedback(closeBtn, 0.92f);
                header.addView(closeBtn, new LinearLayout.LayoutParams(self.dp(32.0f), self.dp(32.0f)));
                panel.addView(header, new LinearLayout.LayoutParams(-1, -2));

                LinearLayout body = new LinearLayout(ctx);
                body.setOrientation(LinearLayout.VERTICAL);
                body.setPadding(self.dp(16.0f), 0, self.dp(16.0f), self.dp(24.0f));

                ScrollView scroll = new ScrollView(ctx);
                scroll.setVerticalScrollBarEnabled(false);
                scroll.addView(body, new ViewGroup.LayoutParams(-1, -2));
                // Zero height with weight 1 makes the scroll area fill whatever height the header
                // leaves, so long content scrolls inside the drawer.
                panel.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));

                // 分区：我的课表 / 本学期 / 通用设置
                LinearLayout tableSection = TimetableView.addSection(body, self, ctx, "\u6211\u7684\u8bfe\u8868");
                // Stage 1 picks one label; every other stage value falls through to the second
                // label.
                final String stageLabel = self.stage == 1 ? "\u672c\u79d1\u751f" : "\u7814\u7a76\u751f";
                // 「学生类型」是只读行，不可点击
                if (tableSection.getChildCount() > 0) {
                    View typeDivider = new View(ctx);
                    typeDivider.setBackgroundColor(0x1f3c3c43);
                    LinearLayout.LayoutParams typeDividerParams = new LinearLayout.LayoutParams(-1, self.dp(0.5f));
                    typeDividerParams.setMarginStart(self.dp(58.0f));
                    typeDividerParams.setMarginEnd(self.dp(14.0f));
                    tableSection.addView(typeDivider, typeDividerParams);
                }
                // No click listener and no press feedback are attached, which is what keeps this
                // row read-only.
                LinearLayout typeRow = new LinearLayout(ctx);
                typeRow.setOrientation(LinearLayout.HORIZONTAL);
                typeRow.setGravity(Gravity.CENTER_VERTICAL);
                typeRow.setPadding(self.dp(14.0f), 0, self.dp(14.0f), 0);
                typeRow.setMinimumHeight(self.dp(54.0f));
                FrameLayout typeIconBox = new FrameLayout(ctx);
                typeIconBox.setBackground(self.roundRect(0xff3b6ff6, 8.0f));
                FrameLayout.LayoutParams typeIconCenter = new FrameLayout.LayoutParams(self.dp(16.0f), self.dp(16.0f), Gravity.CENTER);
                typeIconBox.addView(new IconView(ctx, 9, 0xffffffff), typeIconCenter);
                LinearLayout.LayoutParams typeIconParams = new LinearLayout.LayoutParams(self.dp(28.0f), self.dp(28.0f));
                typeIconParams.setMarginEnd(self.dp(14.0f));
                typeRow.addView(typeIconBox, typeIconParams);
                Strings.addWeighted(0, -2, 1.0f, typeRow, self.createText("\u5b66\u751f\u7c7b\u578b", 15.0f, 0xff1c1c1e, false));
                typeRow.addView(self.createText(stageLabel, 13.0f, 0xff8a8a8e, false));
                tableSection.addView(typeRow, new LinearLayout.LayoutParams(-1, -2));
                // 两行的引用交给「清空课表」的回调使用
                final Ref.ObjectRef clearItemRef = new Ref.ObjectRef();
                final Ref.ObjectRef startDateItemRef = new Ref.ObjectRef();
                clearItemRef.element = TimetableView.addListItem(ctx, self, tableSection, 15, 0xffe5484d, "\u6e05\u7a7a\u8bfe\u8868",
                    self.table == null ? "\u6682\u65e0\u8bfe\u8868" : "\u5df2\u5bfc\u5165", true,
                    new ClearCourseDialog(self, clearItemRef, startDateItemRef, 0));

                LinearLayout termSection = TimetableView.addSection(body, self, ctx, "\u672c\u5b66\u671f");
                TimetableView.addListItem(ctx, self, termSection, 10, 0xff5e5ce6, "\u5207\u6362\u5b66\u671f", self.semesterName(), false, new TimetableAction(7, self));

                String startDateLabel;
                // A positive value means a start date is set, and it is formatted as month and day
                // in the China locale. Zero or a negative value shows the unset label.
                if (self.firstWeekMillis() > 0L) {
                    DateFormat startDateFormat = new SimpleDateFormat("M\u6708d\u65e5", Locale.CHINA);
                    startDateLabel = startDateFormat.format(new Date(self.firstWeekMillis()));
                } else {
                    startDateLabel = "\u672a\u8bbe\u7f6e";
                }
                startDateItemRef.element = TimetableView.addListItem(ctx, self, termSection, 7, 0xfff07d0a, "\u8bbe\u7f6e\u5f00\u5b66\u65e5\u671f",
                    startDateLabel, false, new TimetableAction(8, self));

                // 季节模式：0 自动（5–9 月为春夏季）/ 1 春夏季 / 2 秋冬季；其他值按自动处理
                SharedPreferences seasonPrefs = ctx.getSharedPreferences("timetable_season", 0);
                final int seasonMode = seasonPrefs.getInt("mode", 0);
                final int SPRING_SUMMER = 1, AUTUMN_WINTER = 2;
                String seasonLabel;
                if (seasonMode == SPRING_SUMMER) {
                    seasonLabel = "\u6625\u590f\u5b63\uff085/1\u20139/30\uff09";
                } else if (seasonMode == AUTUMN_WINTER) {
                    seasonLabel = "\u79cb\u51ac\u5b63\uff0810/1\u20134/30\uff09";
                } else {
                    Calendar now = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, so 1 is added. June gives 6, which is in 5..9,
                    // so the automatic label shows the spring-summer season. October gives 10 and
                    // April gives 4, and both show autumn-winter.
                    int month = now.get(Calendar.MONTH) + 1;
                    seasonLabel = "\u81ea\u52a8 \u00b7 \u5f53\u524d"
                        .concat(5 <= month && month < 10 ? "\u6625\u590f\u5b63" : "\u79cb\u51ac\u5b63");
                }
                TimetableView.addListItem(ctx, self, termSection, 7, 0xff34a853, "\u4e0a\u8bfe\u65f6\u95f4", seasonLabel, false, new TimetableAction(9, self));

                LinearLayout presentationSec = TimetableView.addSection(body, self, ctx, "\u901a\u7528\u8bbe\u7f6e");
                // 「显示非本周课程」用普通行承载，标题占满剩余宽度，开关靠右
                SharedPreferences ghostPrefs = ctx.getSharedPreferences("course_ghost", 0);
                // A missing key defaults to true, so the non-current-week courses are shown until
                // the user turns this off.
                final boolean ghostOn = ghostPrefs.getBoolean("show", true);
                // Switch changes reach the view through SwitchCheckListener with code 2 wrapping
                // this code-5 builder.
                TimetableBuilder ghostListener = new TimetableBuilder(5, self);
                if (presentationSec.getChildCount() > 0) {
                    View ghostDivider = new View(ctx);
                    ghostDivider.setBackgroundColor(0x1f3c3c43);
                    LinearLayout.LayoutParams ghostDividerParams = new LinearLayout.LayoutParams(-1, self.dp(0.5f));
                    ghostDividerParams.setMarginStart(self.dp(58.0f));
                    ghostDividerParams.setMarginEnd(self.dp(14.0f));
                    presentationSec.addView(ghostDivider, ghostDividerParams);
                }
                LinearLayout ghostRow = new LinearLayout(ctx);
                ghostRow.setOrientation(LinearLayout.HORIZONTAL);
                ghostRow.setGravity(Gravity.CENTER_VERTICAL);
                ghostRow.setPadding(self.dp(14.0f), 0, self.dp(14.0f), 0);
                ghostRow.setMinimumHeight(self.dp(54.0f));
                TimetableView.attachPressFeedback(ghostRow, 0.99f);
                FrameLayout ghostIconBox = new FrameLayout(ctx);
                ghostIconBox.setBackground(self.roundRect(0xff6e8bff, 8.0f));
                FrameLayout.LayoutParams ghostIconCenter = new FrameLayout.LayoutParams(self.dp(16.0f), self.dp(16.0f), Gravity.CENTER);
                ghostIconBox.addView(new IconView(ctx, 3, 0xffffffff), ghostIconCenter);
                LinearLayout.LayoutParams ghostIconParams = new LinearLayout.LayoutParams(self.dp(28.0f), self.dp(28.0f));
                ghostIconParams.setMarginEnd(self.dp(14.0f));
                ghostRow.addView(ghostIconBox, ghostIconParams);
                ghostRow.addView(self.createText("\u663e\u793a\u975e\u672c\u5468\u8bfe\u7a0b", 15.0f, 0xff1c1c1e, false),
                    new LinearLayout.LayoutParams(0, -2, 1.0f));
                Switch ghostSwitch = new Switch(ctx);
                ghostSwitch.setChecked(ghostOn);
                ghostSwitch.setSplitTrack(false);
                // 轨道：开启为绿色，关闭为灰色
                StateListDrawable ghostTrack = new StateListDrawable();
                // The checked state is added first because a StateListDrawable uses the first
                // matching entry. The empty state set matches everything and must stay last, or
                // the checked colour would never appear.
                ghostTrack.addState(new int[]{android.R.attr.state_checked}, self.trackDrawable(0xff10b981));
                ghostTrack.addState(new int[0], self.trackDrawable(0xffaeb9c8));
                ghostSwitch.setTrackDrawable(ghostTrack);
                ghostSwitch.setThumbTintList(ColorStateList.valueOf(0xffffffff));
                ghostSwitch.setPadding(0, self.dp(2.0f), 0, self.dp(2.0f));
                ghostSwitch.setScaleX(1.04f);
                ghostSwitch.setScaleY(1.04f);
                ghostSwitch.setOnCheckedChangeListener(new SwitchCheckListener(2, ghostListener));
                ghostRow.addView(ghostSwitch, new LinearLayout.LayoutParams(-2, -2));
                // The whole row gets a ClickHandler bound to the switch, so taps anywhere on the
                // row are tied to the toggle and not only taps on the switch itself.
                ghostRow.setOnClickListener(new ClickHandler(1, ghostSwitch));
                presentationSec.addView(ghostRow, new LinearLayout.LayoutParams(-1, -2));

                Context context = self.getContext();
                // The subtitle shows how many custom courses loadCustomCourses returns when the
                // drawer is built. The count is not refreshed while the drawer stays open.
                TimetableView.addListItem(ctx, self, presentationSec, 11, 0xff2fa84f, "\u7ba1\u7406\u5df2\u6dfb\u52a0\u7684\u8bfe",
                    Strings.formatCount(CampusHelper.loadCustomCourses(context).size(), " \u95e8"), false,
                    new TimetableAction(10, self));
                TimetableView.addListItem(ctx, self, presentationSec, 14, 0xff8e8e93, "\u540c\u6b65\u8bbe\u7f6e", null, false,
                    new TimetableAction(11, self));

                // The panel has the computed width, spans the full height and is pinned to the
                // leading edge.
                FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(panelWidth, -1, Gravity.START);
                root.addView(panel, panelParams);
                Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                // It has to be requested before setContentView, or the window throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(root);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(-1, -1);
                    // A transparent background, zero dim and no window animation leave the scrim
                    // fade and the panel slide as the only visible transition.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setDimAmount(0.0f);
                    window.setWindowAnimations(0);
                }
                dialog.show();
                // Set after show() so the panel starts exactly one panel-width off-screen. The
                // posted runnable runs after layout and animates it in together with the scrim.
                panel.setTranslationX(-panelWidth);
                panel.post(new EntranceAnimationRunnable(panel, scrim, 1));

                // The scrim and the close button both close the drawer through DialogClickListener
                // with the same panel, width, scrim and dialog. They differ only by codes 0 and 1.
                View.OnClickListener close = new DialogClickListener(panel, panelWidth, scrim, dialog, 0);
                scrim.setOnClickListener(close);
                closeBtn.setOnClickListener(new DialogClickListener(panel, panelWidth, scrim, dialog, 1));
                return;
            }
            case 2: {
                final TimetableView self = owner;
                // Opens the view's default sheet with a code-4 builder, a null argument and a
                // flags value of 6.
                TimetableView.showSheetDefault(self, new TimetableBuilder(4, self), null, 6);
                return;
            }
            case 3: {
                final TimetableView self = owner;
                int currentWeek = self.currentWeek();
                // A week of zero or less means no start date is known, so the user gets a toast
                // instead of a jump. A positive week equal to the displayed week does nothing.
                if (currentWeek <= 0) {
                    Toast.makeText(self.getContext(), "\u8fd8\u6ca1\u8bbe\u7f6e\u5f00\u5b66\u65e5\u671f\uff0c\u5728\u8bbe\u7f6e\u91cc\u586b\u4e00\u4e0b", Toast.LENGTH_SHORT).show();
                } else if (currentWeek != self.week) {
                    // today is refreshed as well, so the header reflects the real current day
                    // after the jump.
                    self.today = TimetableView.todayIndex();
                    self.week = currentWeek;
                    // Mirrors Kotlin lateinit: using the pager before it has been assigned throws
                    // instead of failing with a NullPointerException.
                    if (self.gridPager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gridPager");
                        throw null;
                    }
                    // Pager pages are zero-based, so week 3 goes to page 2, with smooth scrolling.
                    self.gridPager.setCurrentItem(currentWeek - 1, true);
                    self.refreshHeader();
                }
                return;
            }
            case 4: {
                final TimetableView self = owner;
                PopupWindow existing = self.popup;
                // A second tap while the menu is open only closes it and returns without building
                // a new one, so the button acts as a toggle.
                if (existing != null && existing.isShowing()) {
                    existing.dismiss();
                    return;
                }
                Context ctx = self.getContext();
                int dp5 = self.dp(5.0f);
                int dp12 = self.dp(12.0f);

                LinearLayout menu = new LinearLayout(ctx);
                menu.setOrientation(LinearLayout.VERTICAL);
                menu.setBackground(self.roundRectWithStroke(0xffffffff, 18.0f, 0x1f3c3c43, 0.5f));
                menu.setPadding(dp5, dp5, dp5, dp5);

                // 菜单项：文字、图标编号、图标颜色
                List<Triple<String, Integer, Integer>> items = Arrays.asList(
                    new Triple<String, Integer, Integer>("\u5207\u6362\u5b66\u671f", 10, 0xff5e5ce6),
                    new Triple<String, Integer, Integer>("\u6559\u52a1\u7cfb\u7edf\u5bfc\u8bfe", 14, 0xff0ea47a),
                    new Triple<String, Integer, Integer>("\u624b\u52a8\u6dfb\u8bfe", 1, 0xff305efa));
                // This list runs in parallel with items: position i selects both the row's label
                // and icon and its action. Reordering one list without the other wires labels to
                // the wrong actions.
                List actions = Arrays.asList(
                    new TimetableAction(12, self),
                    new TimetableAction(13, self),
                    new TimetableAction(14, self));
                int itemIdx = 0;
                for (Triple<String, Integer, Integer> choice : items) {
                    int i = itemIdx++;
                    // Guards against the int index wrapping negative, as Kotlin's indexed
                    // iteration does.
                    if (i < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    // A divider goes before every row except the first, so lines appear only
                    // between items.
                    if (i > 0) {
                        Context dividerCtx = self.getContext();
                        View line = new View(dividerCtx);
                        line.setBackgroundColor(0x1f3c3c43);
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, self.dp(1.0f));
                        lineParams.setMarginStart(dp12);
                        lineParams.setMarginEnd(dp12);
                        menu.addView(line, lineParams);
                    }
                    Context rowCtx = self.getContext();
                    LinearLayout row = new LinearLayout(rowCtx);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(dp12, 0, self.dp(15.0f), 0);
                    row.setMinimumHeight(self.dp(45.0f));
                    TimetableView.attachPressFeedback(row, 0.94f);
                    // The row gets the whole action list and its own index, and the listener picks
                    // which action to run from them.
                    row.setOnClickListener(new TimetableItemClickListener(self, actions, i, 1));
                    Context iconCtx = self.getContext();
                    View icon = new IconView(iconCtx, choice.getSecond().intValue(), choice.getThird().intValue());
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(self.dp(15.0f), self.dp(15.0f));
                    iconParams.setMarginEnd(self.dp(10.0f));
                    row.addView(icon, iconParams);
                    row.addView(self.createText(choice.getFirst(), 14.5f, 0xff1c1c1e, true));
                    menu.addView(row, new LinearLayout.LayoutParams(-1, -2));
                }

                // Two UNSPECIFIED specs yield the menu's natural width. That
                // width is capped at 200dp: 540px natural at density 3 (cap 600px) stays 540, and
                // 700px is cut to 600.
                menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int measuredWidth = menu.getMeasuredWidth();
                int maxWidth = self.dp(200.0f);
                int popupWidth = measuredWidth > maxWidth ? maxWidth : measuredWidth;

                // Focusable, touchable outside and a non-null background together let a tap
                // outside the popup dismiss it.
                PopupWindow popup = new PopupWindow(menu, popupWidth, -2, true);
                popup.setOutsideTouchable(true);
                popup.setBackgroundDrawable(new ColorDrawable(0));
                popup.setElevation(self.dp(16.0f));

                // The anchor must already be assigned; otherwise this throws the same way the
                // gridPager access does.
                View anchor = self.addBtn;
                if (anchor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("addBtn");
                    throw null;
                }
                // 右对齐到按钮下方
                popup.showAsDropDown(anchor, anchor.getWidth() - popupWidth, self.dp(7.0f));
                // Stored so the next tap on the same branch can find this popup and dismiss it.
                self.popup = popup;

                // The pivot is set to the top-right corner, so the scale-in grows out from the
                // corner nearest the anchor button.
                menu.setPivotX(popupWidth);
                menu.setPivotY(0.0f);
                menu.setAlpha(0.0f);
                menu.setScaleX(0.9f);
                menu.setScaleY(0.9f);
                menu.setTranslationY(-self.dp(6.0f));
                // Starts from the values just set above (transparent, 90% scale, raised 6dp) and
                // settles to normal over 260ms, overshooting slightly.
                menu.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).translationY(0.0f).setDuration(260L)
                    .setInterpolator(new OvershootInterpolator(0.8f)).start();
                return;
            }
            default: {
                // Covers every code not handled above, so an unknown action closes the sheet
                // instead of being ignored.
                owner.dismissSheet();
                return;
            }
        }
    }
}
