/*
 * The app's only launcher screen, built in code. A root frame holds the gradient backdrop, four
 * stacked pages and the floating BottomTabBar: page 0 is the campus-network account and status
 * page, page 1 the clipboard todo panel, page 2 the settings rows and page 3 the timetable. The
 * tab bar's tab 0, 1, 2 and 3 show pages 0, 3, 1 and 2 (MainCallback mode 2). On first start the
 * privacy consent dialog (DelayedLogin 9) is shown, and background work starts only once it has
 * been accepted. The static helpers build the shared widgets (text views, switches, bottom sheets,
 * pickers, option cards) that the many action classes use.
 */
package com.solvizo.autologin;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.network.ConstraintNetworkCallback;
import app.ui.AccountClearAction;
import app.ui.ActionClickListener5;
import app.ui.AutoModeClickListener;
import app.ui.BottomTabBar;
import app.ui.CampusHelper;
import app.ui.ClipboardPanel;
import app.ui.DelayedLogin;
import app.ui.DismissClickListener;
import app.ui.GradientDecorView;
import app.ui.MainScreenAction;
import app.ui.MainCallback;
import app.ui.OverlayAnimator;
import app.ui.RemoteConfigStore;
import app.ui.SwitchCheckListener;
import app.ui.TimetableView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import android.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Network;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import app.ui.UpdateDownloadClickListener;
import app.ui.ActivityClickListener;
import app.ui.Announcement;
import app.ui.AppServices;
import app.ui.CounterTextWatcher;
import app.ui.Credentials;
import app.ui.DialogActionHandler;
import app.ui.DialogChoiceListener;
import app.ui.DialogDismissHandler;
import app.ui.DismissHandler;
import app.ui.DownloadFailedHandler;
import app.ui.FeedbackItem;
import app.ui.LocalStore;
import app.ui.LoginRecord;
import app.ui.MainActivityAction;
import app.ui.MainClickListener;
import app.ui.ProgressBarRedraw;
import app.ui.ProgressBarView;
import app.ui.ProgressUpdater;
import app.ui.ReleaseInfo;
import app.ui.ScheduleClickListener;
import app.ui.SettingsCheckTask;
import app.ui.SyncRunnable;
import app.ui.TodoStore;
import app.ui.UserTodo;
import app.ui.ViewCallback;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;

/**
 * Most state lives in instance fields that several parts share. The page fields are set once in
 * createPages. The widget fields are filled while the pages are built and stay null until then,
 * which is why the refresh methods check them first. The login and update flags are read and
 * written from this class and from the action objects it passes itself to. The static helpers take
 * the activity as an argument, so code outside the class can build the same widgets.
 */
public class MainActivity extends Activity {
    /** Title and body text colour; every dialog title and settings label uses it. */
    public static final int primaryTextColor = -15326406;
    /** The blue of buttons, selected options and links. */
    public static final int highlightColor = -13730826;
    /** Secondary text under a title. */
    public static final int secondaryTextColor = -8022613;
    /**
     * The page onCreate shows when the launching intent has no open_todo extra.
     */
    public static final int DEFAULT_PAGE = 0;
    public static int staticFlag;
    /** Carrier services offered by the campus gateway; the first is the school's own. */
    public static final List ispCodes = Arrays.asList("学校互联网服务", "中国移动", "中国电信", "中国联通");
    /**
     * Short chip labels, in the same order as ispCodes. refreshStatus and loadSavedCredentials map
     * a stored service to a label through ispCodes.indexOf, and buildConnectPage makes one chip
     * per label. Both lists must therefore keep the same length and order.
     */
    public static final String[] ispLabels = {"校园网", "移动", "电信", "联通"};

    /**
     * Children stack in the order they are added: the backdrop, then the page frame, then the tab
     * bar, then any toast. Later children draw on top, so a toast from showToast lies above the
     * tab bar.
     */
    public FrameLayout rootFrame;
    /**
     * Holds all four pages at full size. Only visibility decides which one shows, and showPage
     * keeps exactly one VISIBLE.
     */
    public FrameLayout pageFrame;
    public BottomTabBar tabBar;
    public ScrollView pageConnect;
    public ClipboardPanel pageTodo;
    public ScrollView pageSettings;
    public TimetableView pageCourse;
    /**
     * Starts at -1, which matches no page, so the first showPage call always counts as a change.
     */
    public int currentPage = -1;
    /** The toast label that is showing, if any. */
    public TextView toastView;
    /** The dialog that is showing (announcement, update prompt, feedback list). */
    public Dialog currentDialog;
    public boolean dirty;
    /**
     * These four labels are kept so that checkSettings, refreshUpdateState and refreshTodoLead can
     * rewrite their text later. They are null until buildSettingsPage runs.
     */
    public TextView settingsCheckPill;
    public TextView settingsCheckSummary;
    public TextView updateRowValue;
    public TextView todoLeadValue;
    /**
     * Registered in onStart and unregistered in onStop. It is null after a failed registration or
     * after onStop, and onStop uses that null to know there is nothing to unregister.
     */
    public ConstraintNetworkCallback networkCallback;

    // ---- lifecycle ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared prefs and the remote config store are set up first, before createPages and
        // the consent check that run later in this method.
        CampusHelper.prefs = getApplicationContext().getSharedPreferences("yzu_server", MODE_PRIVATE);
        RemoteConfigStore.INSTANCE.init(getApplicationContext());
        // A transparent status bar with dark icons lets the gradient backdrop show behind the
        // status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        rootFrame = new FrameLayout(this);
        // Added first so the backdrop sits below every other child of the root frame.
        rootFrame.addView(new GradientDecorView(this), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        pageFrame = new FrameLayout(this);
        rootFrame.addView(pageFrame, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Must run before the tab bar is wired and before showPage, because showPage reads the
        // page fields to decide which page is visible.
        createPages();
        tabBar = new BottomTabBar(this);
        tabBar.setOnTabClick(new MainCallback(this, 2));
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The 16 dp margin floats the bar above the bottom edge. pageColumn's 110 dp bottom
        // padding lets the page content scroll clear of it.
        barParams.bottomMargin = dpToPx(16);
        rootFrame.addView(tabBar, barParams);
        setContentView(rootFrame);
        // Hides the course tab before the first showPage, so a disabled timetable never shows its
        // tab.
        applyCourseVisibility();
        showPage(getIntent().getBooleanExtra("open_todo", false) ? 1 : DEFAULT_PAGE, false);
        // When accepted_v2 has never been stored, the consent dialog is queued and background work
        // is not started here. After consent, startBackgroundWork runs at once on every start.
        if (!getSharedPreferences("yzu_privacy", MODE_PRIVATE).getBoolean("accepted_v2", false)) {
            // post runs the dialog after onCreate returns, once the root frame is attached,
            // instead of inside onCreate.
            rootFrame.post(new DelayedLogin(this, 9));
        } else {
            startBackgroundWork();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls read this newer intent instead of
        // the one that first started the activity.
        setIntent(intent);
        // Only the open_todo extra is acted on. Any other new intent leaves the current page as it
        // is.
        if (intent.getBooleanExtra("open_todo", false)) {
            showPage(1, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Kind 3 refreshes the screen and, with auto-login on, starts a login when Wi-Fi comes up.
        networkCallback = new ConstraintNetworkCallback(3, this);
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The request covers Wi-Fi transport only, so cellular or other networks do not
            // trigger the callback.
            cm.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), networkCallback);
        } catch (Throwable ignored) {
            // A failed registration is swallowed and recorded as null, so onStop skips
            // unregistering.
            networkCallback = null;
        }
    }

    @Override
    protected void onStop() {
        if (networkCallback != null) {
            try {
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            } catch (Throwable ignored) {
            }
            // The field is cleared even when unregistering threw, so a repeated onStop does
            // nothing.
            networkCallback = null;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming rereads stored state, which may have changed while the activity was paused: a
        // login result, a permission granted in system settings, or an update found. The settings
        // check runs without opening its sheet.
        refreshUi();
        refreshUpdateState();
        checkSettings(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1002 is the request code that requestNotificationPermission passes, so only the
        // notification prompt's answer refreshes the screen.
        if (requestCode == 1002) {
            refreshUi();
            checkSettings(false);
        }
    }

    /** Builds the four pages into the page frame, in page order. */
    private void createPages() {
        // The connect page is built first because buildConnectPage also creates credentialsStore,
        // which refreshStatus needs.
        pageConnect = buildConnectPage();
        pageTodo = new ClipboardPanel(this);
        pageSettings = buildSettingsPage();
        pageCourse = new TimetableView(this);
        // pageViews lists the pages in page-number order, so the frame's children follow page
        // numbers too.
        for (View page : pageViews()) {
            pageFrame.addView(page, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
    }

    public SharedPreferences getPrefs() {
        // A fresh lookup on each call. This "settings" file holds auto_enabled, auto_mode,
        // last_user_id, the update keys and the notification-asked flag. It is separate from the
        // "yzu_server" prefs handed to CampusHelper.
        return getSharedPreferences("settings", MODE_PRIVATE);
    }

    /**
     * Starts what the app does in the background once consent is given: the remote config, the
     * announcement, the update check, the first-run permission prompt and the login work.
     */
    public void startBackgroundWork() {
        // startBackendWork fetches on its own thread and returns at once, so the three steps do
        // not wait on each other. DelayedLogin 8 runs 1.2 s later on the UI thread.
        startBackendWork();
        startLoginWork();
        rootFrame.postDelayed(new DelayedLogin(this, 8), 1200L);
    }

    // ---- pages and navigation ----

    private static int tabForPage(int page) {
        // The inverse of the tab-to-page mapping: page 3 gives tab 1, page 1 gives tab 2, page 2
        // gives tab 3. Any other value, including -1 before the first page is shown, gives tab 0.
        switch (page) {
            case 3: return 1;
            case 1: return 2;
            case 2: return 3;
            default: return 0;
        }
    }

    /** Shows one page, hiding the others, and moves the tab bar's pill to it; page 0 is redrawn. */
    public void showPage(int page, boolean animate) {
        // With the timetable switched off, a request for page 3 falls back to page 0. That covers
        // callers such as onActivityResult as well as the tab bar.
        if (page == 3 && !getSharedPreferences("course_feature", MODE_PRIVATE).getBoolean("enabled", true)) {
            page = 0;
        }
        // Computed before currentPage is overwritten. It gates the fade and the visit count, so
        // selecting the page already shown neither animates nor counts.
        boolean changed = page != currentPage;
        currentPage = page;
        View[] pages = pageViews();
        for (int i = 0; i < pages.length; i++) {
            View v = pages[i];
            // Skips any page field that is still null.
            if (v == null) continue;
            if (i == page) {
                v.setVisibility(View.VISIBLE);
                if (changed && animate) {
                    // Only a newly shown page fades in, from alpha 0 to 1 over 160 ms. Hidden
                    // pages go straight to GONE.
                    v.setAlpha(0.0f);
                    v.animate().alpha(1.0f).setDuration(160L).start();
                }
            } else {
                v.setVisibility(View.GONE);
            }
        }
        if (page == 0) {
            // The connect page shows the state as it is now (a verified login closes the form).
            refreshStatus();
        }
        updateNavRail(animate);
        // For example, switching from page 0 to page 3 counts one course visit, while tapping the
        // course tab again on page 3 counts none.
        if (changed && page == 3) {
            trackCourseView();
        }
    }

    /** The page views by page number. */
    private View[] pageViews() {
        return new View[]{pageConnect, pageTodo, pageSettings, pageCourse};
    }

    public void updateNavRail(boolean animate) {
        if (tabBar != null) {
            tabBar.selectTab(tabForPage(currentPage), animate);
        }
    }

    /** Hides the 课表 tab while the timetable feature is switched off; its data stays. */
    public void applyCourseVisibility() {
        // A missing key reads as enabled, the same default used by showPage and the settings
        // switch.
        boolean enabled = getSharedPreferences("course_feature", MODE_PRIVATE).getBoolean("enabled", true);
        if (tabBar != null) {
            tabBar.setCourseVisible(enabled);
        }
    }

    /** Rebuilds the pages after a setting that changes their content (the reminder lead). */
    public static void reloadContent(MainActivity activity) {
        // Delegates to refreshUi, which rewrites the text of existing views; no view is rebuilt.
        activity.refreshUi();
    }

    /** Refreshes every part of the screen that shows stored state. */
    public void refreshUi() {
        // Each step returns early when its views are not built yet, so this can be called at any
        // point after onCreate.
        refreshStatus();
        refreshTodayTodos();
        refreshTodoLead();
        refreshUpdateState();
    }

    // ---- settings page ----

    /** A page's scrolling column, clear of the floating tab bar, headed by its title. */
    private LinearLayout pageColumn(ScrollView scroll, String title) {
        // With clipping off, content can scroll into the padding area, so the last rows can move
        // up above the floating tab bar instead of being cut at the padding edge.
        scroll.setClipToPadding(false);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // The 110 dp bottom padding is room for the floating tab bar, which sits 16 dp above the
        // bottom edge.
        page.setPadding(dpToPx(18), dpToPx(44), dpToPx(18), dpToPx(110));
        // The column is the scroll view's only child. refreshTodayTodos relies on this when it
        // reads child 0 of the connect page.
        scroll.addView(page, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        page.addView(createTextView(title, 26.0f, primaryTextColor, true));
        return page;
    }

    private ScrollView buildSettingsPage() {
        ScrollView scroll = new ScrollView(this);
        LinearLayout page = pageColumn(scroll, "我的");

        LinearLayout check = settingsCard(page, "设置检查");
        LinearLayout checkRow = new LinearLayout(this);
        checkRow.setGravity(Gravity.CENTER_VERTICAL);
        // Placeholder text until the settings check writes its result into this label and the
        // pill.
        settingsCheckSummary = createTextView("正在检查权限与后台配置…", 12.5f, secondaryTextColor, false);
        checkRow.addView(settingsCheckSummary, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        settingsCheckPill = createTextView("检查中", 11.5f, primaryTextColor, true);
        settingsCheckPill.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
        settingsCheckPill.setBackground(makeRoundedBox(0x1A2E7CF6, 99, null));
        checkRow.addView(settingsCheckPill);
        // Tapping the row runs the check with show true, which also resets this summary text
        // first.
        checkRow.setOnClickListener(v -> checkSettings(true));
        check.addView(checkRow);

        LinearLayout net = settingsCard(page, "校园网");
        // Drop alerts default to on when the alerts file has no value yet.
        addSwitchRow(net, "掉线提醒", getSharedPreferences("alerts", MODE_PRIVATE).getBoolean("enabled", true), new SwitchCheckListener(0, this));
        // The same action as the auto-recovery row on page 0, so both rows open the same thing.
        addActionRow(net, "后台自动恢复", null, new AccountClearAction(this, 17));
        addActionRow(net, "设备数已满怎么办", null, new AccountClearAction(this, 13));
        addActionRow(net, "清除本机账号", null, new MainScreenAction(this, 2));

        LinearLayout feature = settingsCard(page, "功能");
        addSwitchRow(feature, "课表", getSharedPreferences("course_feature", MODE_PRIVATE).getBoolean("enabled", true), new SwitchCheckListener(1, this));
        // Passing "" instead of null keeps the chevron off this row. refreshTodoLead fills in the
        // lead text afterwards.
        todoLeadValue = addActionRow(feature, "待办默认提前提醒", "", new AccountClearAction(this, 26));
        addActionRow(feature, "桌面小组件", null, new AccountClearAction(this, 18));
        addActionRow(feature, "小组件样式", null, new MainScreenAction(this, 3));

        LinearLayout about = settingsCard(page, "帮助与关于");
        addActionRow(about, "使用教程", null, new AccountClearAction(this, 29));
        addActionRow(about, "问题反馈", null, new AccountClearAction(this, 28));
        // Starts empty; refreshUpdateState writes a version or a checking state here.
        updateRowValue = addActionRow(about, "检查更新", "", new MainScreenAction(this, 1));
        addActionRow(about, "诊断信息", null, new AccountClearAction(this, 4));
        return scroll;
    }

    private LinearLayout settingsCard(LinearLayout page, String title) {
        TextView header = createTextView(title, 12.5f, secondaryTextColor, true);
        header.setPadding(dpToPx(6), dpToPx(18), 0, dpToPx(6));
        page.addView(header);
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(makeRoundedBox(-436207617, 20, 0x1A16233A));
        card.setPadding(dpToPx(14), dpToPx(4), dpToPx(14), dpToPx(4));
        page.addView(card, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return card;
    }

    private LinearLayout settingsRow(LinearLayout card, String label) {
        // A divider goes before every row except the first, so dividers only ever sit between
        // rows.
        if (card.getChildCount() > 0) {
            card.addView(createDivider());
        }
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dpToPx(50));
        // The label takes all spare width (weight 1), which pushes the switch or value view added
        // after it to the right edge.
        row.addView(createTextView(label, 14.5f, primaryTextColor, false), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        card.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return row;
    }

    private void addSwitchRow(LinearLayout card, String label, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        Switch toggle = createSwitch(checked);
        toggle.setOnCheckedChangeListener(listener);
        settingsRow(card, label).addView(toggle);
    }

    /** A row that runs action when tapped; the returned label shows value text (null for none). */
    private TextView addActionRow(LinearLayout card, String label, String value, Function0<?> action) {
        LinearLayout row = settingsRow(card, label);
        // A null value shows the chevron. Any non-null value, even an empty one, replaces the
        // chevron with that text.
        TextView valueView = createTextView(value == null ? "›" : value, 12.5f, secondaryTextColor, false);
        row.addView(valueView);
        row.setClickable(true);
        // The action's return value is ignored; only its side effects matter.
        row.setOnClickListener(v -> action.invoke());
        return valueView;
    }

    /** Shows the default lead of todo reminders in its settings row. */
    public void refreshTodoLead() {
        if (todoLeadValue == null) return;
        // 10 minutes is used when no lead was ever saved. For example, 10 shows the formatted "10
        // minutes early" text, and 0 shows the on-time label instead of calling formatMinutes.
        int lead = getSharedPreferences("todo_reminders", MODE_PRIVATE).getInt("default_lead_min", 10);
        todoLeadValue.setText(lead == 0 ? "准时" : formatMinutes(lead));
    }

    static String formatMinutes(int minutes) {
        // Splits minutes into days, hours and minutes. For example, 1530 gives 1530/1440 = 1 day,
        // (1530%1440)/60 = 90/60 = 1 hour and 1530%60 = 30 minutes. Only non-zero parts are
        // appended.
        int days = minutes / 1440, hours = minutes % 1440 / 60, mins = minutes % 60;
        StringBuilder sb = new StringBuilder("提前 ");
        if (days > 0) sb.append(days).append(" 天 ");
        if (hours > 0) sb.append(hours).append(" 小时 ");
        if (mins > 0) sb.append(mins).append(" 分钟");
        // trim drops the trailing space left when the last non-zero unit is days or hours; 60 ends
        // in the hour unit with no space. An input of 0 leaves only the prefix, which is why
        // callers handle zero themselves.
        return sb.toString().trim();
    }

    // ---- permissions and system settings ----

    public boolean hasNotificationPermission() {
        // Before API 33 notifications need no runtime permission, so they count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void requestNotificationPermission() {
        // Does nothing below API 33 or when already granted. The answer comes back through
        // onRequestPermissionsResult with code 1002.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
        }
    }

    public void openAppSettings() {
        try {
            // Opens this package's app-details screen. If no activity can handle it, a toast is
            // shown instead of crashing.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
        } catch (Throwable e) {
            showToast("无法打开系统设置");
        }
    }

    public void openWifiSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Throwable e) {
            showToast("无法打开 Wi-Fi 设置");
        }
    }

    // ---- shared widgets ----

    public int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, at density 2.75, 10 dp is 27.5, which becomes 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public TextView createTextView(String text, float sizeSp, int color, boolean bold) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        // Drops the font's extra top and bottom padding, so the paddings callers set decide the
        // spacing.
        tv.setIncludeFontPadding(false);
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return tv;
    }

    public Switch createSwitch(boolean checked) {
        Switch toggle = new Switch(this);
        toggle.setChecked(checked);
        toggle.setShowText(false);
        return toggle;
    }

    /** A hairline divider for lists inside cards and dialogs. */
    public View createDivider() {
        View divider = new View(this);
        divider.setBackgroundColor(437528646);
        // The height is half a dp in pixels, but never below 1. At density 3, dpToPx(1) is 3 and
        // 3/2 = 1 px. At density 1, 1/2 = 0, which max raises to 1.
        divider.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, Math.max(1, dpToPx(1) / 2)));
        return divider;
    }

    /** A rounded rectangle of one colour, with a 1 dp stroke when strokeColor is given. */
    public Drawable makeRoundedBox(int color, int radiusDp, Integer strokeColor) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(color);
        box.setCornerRadius(dpToPx(radiusDp));
        if (strokeColor != null) {
            // The stroke is 1 dp wide but at least 1 px, so it stays visible at low densities.
            box.setStroke(Math.max(1, dpToPx(1)), strokeColor);
        }
        return box;
    }

    /** Styles a chip or preset tab as selected (filled blue) or not (plain). */
    public void styleTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? Color.WHITE : -14272945);
        // Selected tabs get the filled highlight pill. Unselected tabs get a white pill with a
        // faint stroke and darker text.
        tab.setBackground(selected ? makeRoundedBox(highlightColor, 99, null) : makeRoundedBox(Color.WHITE, 99, 0x2216233A));
    }

    public static void setChipSelected(MainActivity activity, TextView chip, boolean selected) {
        activity.styleTab(chip, selected);
    }

    /**
     * Shows a short message over the screen: a rounded label that fades in above the tab bar and
     * out again (OverlayAnimator 1 and 2). A newer message replaces the one that is showing.
     */
    public void showToast(String message) {
        // Nothing is shown while the activity is finishing or before the root frame exists.
        if (isFinishing() || rootFrame == null) {
            return;
        }
        // Only one toast exists at a time. The old label is removed at once, without its fade-out.
        if (toastView != null) {
            rootFrame.removeView(toastView);
            toastView = null;
        }
        TextView label = createTextView(message, 13.5f, Color.WHITE, false);
        label.setGravity(Gravity.CENTER);
        label.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        label.setBackground(makeRoundedBox(-434096326, 18, null));
        // Long messages wrap to the screen width less 64 dp, which leaves room on both sides.
        label.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dpToPx(64));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 92 dp from the bottom places the label above the tab bar, which sits 16 dp from the
        // bottom.
        params.bottomMargin = dpToPx(92);
        // Starts fully transparent, so it does not flash before the animator fades it in.
        label.setAlpha(0.0f);
        rootFrame.addView(label, params);
        toastView = label;
        // Posted on the label, so the animator runs only after the label has been attached to the
        // root frame.
        label.post(new OverlayAnimator(label, this, 1));
    }

    /**
     * A sheet that slides up from the bottom: a title, a subtitle, the content and up to two
     * buttons. The close button dismisses the sheet, or runs closeAction instead when one is given
     * (the feedback sheet closes itself only once its submission is accepted); the action button,
     * shown only with actionText, dismisses the sheet and then runs action.
     */
    public static Dialog createBottomSheet(MainActivity activity, String title, String subtitle, View content,
                                           String closeText, Function0<?> closeAction, String actionText, Function0<?> action) {
        // A translucent theme with no title. Its window background is made transparent further
        // down, so only the overlay's dim colour shows.
        Dialog dialog = new Dialog(activity, R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x66000000);
        // Tapping the dimmed area around the sheet goes to DismissClickListener mode 2.
        overlay.setOnClickListener(new DismissClickListener(dialog, 2));
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // The sheet consumes its own taps. Without this, taps on empty parts of the sheet would
        // fall through to the overlay's listener.
        sheet.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(-328708);
        float r = activity.dpToPx(26);
        // The radii come in pairs, starting at the top-left and going clockwise. Only the two top
        // corners are rounded, because the sheet sits on the bottom edge.
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        sheet.setBackground(bg);
        sheet.setPadding(activity.dpToPx(20), activity.dpToPx(18), activity.dpToPx(20), activity.dpToPx(20));
        sheet.addView(activity.createTextView(title, 18.0f, primaryTextColor, true));
        if (subtitle != null) {
            TextView sub = activity.createTextView(subtitle, 12.0f, secondaryTextColor, false);
            sub.setPadding(0, activity.dpToPx(6), 0, activity.dpToPx(12));
            sheet.addView(sub);
        }
        ScrollView scroll = new ScrollView(activity);
        // A view can have only one parent, and addView throws IllegalStateException otherwise. So
        // content that is already attached somewhere is detached first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        scroll.addView(content, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The cap is 62% of the screen height. For example, a 2400 px tall screen gives a 1488 px
        // limit for the scrolling content.
        int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.62f);
        sheet.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1.0f));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setPadding(0, activity.dpToPx(14), 0, 0);
        // The action button exists only when actionText is given. It sits to the left of the close
        // button, with a 10 dp gap and equal width.
        if (actionText != null) {
            TextView actionButton = sheetButton(activity, actionText, false);
            actionButton.setOnClickListener(v -> {
                // The sheet is dismissed before the action runs, so the action can open another
                // dialog without this one still on screen.
                dialog.dismiss();
                if (action != null) action.invoke();
            });
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, activity.dpToPx(46), 1.0f);
            p.rightMargin = activity.dpToPx(10);
            buttons.addView(actionButton, p);
        }
        // A null closeText falls back to the default acknowledge label.
        TextView closeButton = sheetButton(activity, closeText == null ? "知道了" : closeText, true);
        closeButton.setOnClickListener(v -> {
            // When a closeAction is given, tapping close does not dismiss. The action must dismiss
            // the sheet itself when it is done.
            if (closeAction != null) {
                closeAction.invoke();
            } else {
                dialog.dismiss();
            }
        });
        buttons.addView(closeButton, new LinearLayout.LayoutParams(0, activity.dpToPx(46), 1.0f));
        sheet.addView(buttons, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        overlay.addView(sheet, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
        dialog.setContentView(overlay);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(MATCH_PARENT, MATCH_PARENT);
        }
        // Stays registered and runs after each layout pass, so content that grows later is capped
        // too. For example, 1700 px of content with a 1488 px limit is fixed at 1488 px and
        // scrolls inside it.
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (scroll.getHeight() > maxHeight) {
                scroll.getLayoutParams().height = maxHeight;
                scroll.requestLayout();
            }
        });
        // The dialog is shown first, then the sheet starts 60 dp lower and transparent and slides
        // up while fading in over 200 ms.
        dialog.show();
        sheet.setTranslationY(activity.dpToPx(60));
        sheet.setAlpha(0.0f);
        sheet.animate().translationY(0.0f).alpha(1.0f).setDuration(200L).start();
        return dialog;
    }

    private static TextView sheetButton(MainActivity activity, String text, boolean primary) {
        TextView button = activity.createTextView(text, 14.5f, primary ? Color.WHITE : primaryTextColor, true);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setBackground(primary ? activity.makeRoundedBox(highlightColor, 16, null)
                : activity.makeRoundedBox(Color.WHITE, 16, 0x2216233A));
        return button;
    }

    /**
     * One selectable card of the background-recovery sheet. Tapping it switches the login mode
     * through AutoModeClickListener (ecoCard true selects "eco"); the warning line, when given,
     * runs warningAction instead.
     */
    public static void addOptionCard(MainActivity activity, LinearLayout parent, Ref.ObjectRef sheetRef, String title,
                                     String description, boolean selected, boolean ecoCard, String badge,
                                     String warning, Function0<?> warningAction) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(activity.dpToPx(14), activity.dpToPx(12), activity.dpToPx(14), activity.dpToPx(12));
        // A selected card gets a tinted fill with a highlight stroke; others are white with a
        // faint stroke.
        card.setBackground(selected ? activity.makeRoundedBox(0x142E7CF6, 18, highlightColor)
                : activity.makeRoundedBox(Color.WHITE, 18, 0x2216233A));
        LinearLayout head = new LinearLayout(activity);
        head.setGravity(Gravity.CENTER_VERTICAL);
        // The title is prefixed with a filled or hollow circle to mark the selection.
        head.addView(activity.createTextView((selected ? "● " : "○ ") + title, 14.5f, selected ? highlightColor : primaryTextColor, true));
        if (badge != null) {
            TextView badgeView = activity.createTextView(badge, 10.5f, -7650029, true);
            badgeView.setPadding(activity.dpToPx(8), activity.dpToPx(2), activity.dpToPx(8), activity.dpToPx(2));
            badgeView.setBackground(activity.makeRoundedBox(0x22F0A32B, 99, null));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            p.leftMargin = activity.dpToPx(8);
            head.addView(badgeView, p);
        }
        card.addView(head);
        TextView desc = activity.createTextView(description, 12.0f, -11640968, false);
        desc.setLineSpacing(activity.dpToPx(2), 1.0f);
        desc.setPadding(0, activity.dpToPx(6), 0, 0);
        card.addView(desc);
        if (warning != null) {
            TextView warn = activity.createTextView(warning, 11.5f, -4898020, true);
            warn.setPadding(0, activity.dpToPx(8), 0, 0);
            warn.setClickable(true);
            // The warning line handles its own taps, so tapping it runs warningAction instead of
            // switching the mode. With no warningAction, the tap does nothing.
            warn.setOnClickListener(v -> {
                if (warningAction != null) warningAction.invoke();
            });
            card.addView(warn);
        }
        card.setClickable(true);
        // The card tap goes to AutoModeClickListener with ecoCard and the shared sheet reference.
        card.setOnClickListener(new AutoModeClickListener(activity, ecoCard, sheetRef));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.topMargin = activity.dpToPx(10);
        parent.addView(card, params);
    }

    /**
     * A collapsible help section: a title row with an arrow and numbered lines below it, shown at
     * first when expanded is true. Tapping the title toggles it (ActionClickListener5 mode 5).
     */
    public static void addTipSection(LinearLayout parent, MainActivity activity, String title, List lines, boolean expanded) {
        LinearLayout head = new LinearLayout(activity);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(0, activity.dpToPx(12), 0, activity.dpToPx(8));
        head.addView(activity.createTextView(title, 14.0f, primaryTextColor, true), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        TextView arrow = activity.createTextView("⌄", 14.0f, secondaryTextColor, true);
        // The arrow is turned 180 degrees when the section starts expanded, and left as is when
        // collapsed.
        arrow.setRotation(expanded ? 180.0f : 0.0f);
        head.addView(arrow);
        StringBuilder text = new StringBuilder();
        // The lines are numbered from 1 and joined by newlines. For example, ["a", "b"] becomes
        // "1. a\n2. b", and an empty list gives an empty body.
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) text.append('\n');
            text.append(i + 1).append(". ").append(lines.get(i));
        }
        TextView body = activity.createTextView(text.toString(), 12.5f, -11640968, false);
        body.setLineSpacing(activity.dpToPx(4), 1.0f);
        body.setPadding(0, 0, 0, activity.dpToPx(8));
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
        head.setClickable(true);
        // ActionClickListener5 mode 5 gets the body and the arrow, the two views whose state a
        // toggle changes.
        head.setOnClickListener(new ActionClickListener5(5, body, arrow));
        // A divider goes before every section except the first one in the parent.
        if (parent.getChildCount() > 0) {
            parent.addView(activity.createDivider());
        }
        parent.addView(head, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        parent.addView(body, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    public static NumberPicker createNumberPicker(Context context, String[] values, int value, boolean wrap) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        // The picker's range is the index range of values, so values must hold at least one entry.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Out-of-range values are clamped. For example, 12 with 10 entries selects index 9, and -3
        // selects index 0.
        picker.setValue(Math.max(0, Math.min(value, values.length - 1)));
        picker.setWrapSelectorWheel(wrap);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard; values change by scrolling only.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** A picker with its unit ("天", "时", "分") to the right of it. */
    public static LinearLayout createPickerRow(MainActivity activity, NumberPicker picker, String unit) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        row.addView(picker, new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        TextView unitView = activity.createTextView(unit, 13.0f, secondaryTextColor, true);
        unitView.setPadding(activity.dpToPx(2), 0, 0, 0);
        row.addView(unitView);
        return row;
    }

    /**
     * The reminder-lead preview: the main label reads the span the three pickers give ("准时" for
     * zero), the side label the same span in minutes.
     */
    public static void updateReminderText(TextView main, TextView side, NumberPicker days, NumberPicker hours, NumberPicker minutes) {
        // For example, 1 day, 2 hours and 5 minutes give 1440 + 120 + 5 = 1565 minutes.
        int total = days.getValue() * 1440 + hours.getValue() * 60 + minutes.getValue();
        // The span is capped at 10080 minutes, which is 7 × 1440, or seven days. For example, 8
        // days shows as 7 days.
        total = Math.min(total, 10080);
        main.setText(total == 0 ? "准时提醒" : formatMinutes(total));
        side.setText(total == 0 ? "到点提醒" : "共 " + total + " 分钟");
    }

    public static String formatTimestamp(long time) {
        // Month-day and 24-hour time, in the device's default time zone. A new formatter is made
        // on each call.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    // ==== campus-network login: connect page, status, account, diagnostics ====

    /** The account form: student id and password. */
    public EditText accountInput;
    public EditText passwordInput;
    /** 「检查网络」: logs in now with the saved account. */
    public TextView loginButton;
    /** 「保存配置」: verifies the typed account and saves it. */
    public TextView setupButton;
    /** True while the account form is open over a saved account (「修改账号密码」). */
    public boolean editingAccount;
    /** Whether the form holds a saved account; cleared by 「忘记已保存的密码」. */
    public boolean credentialsSaved;
    /**
     * Created at the start of buildConnectPage. Every account read and write on this screen goes
     * through this store.
     */
    public LocalStore credentialsStore;
    /** Set while a login started from this screen runs. */
    public final AtomicBoolean autoLoginRunning = new AtomicBoolean(false);
    /** Set while startCampusLogin's login runs; a request meanwhile waits as pendingCheck. */
    public boolean checking;
    /**
     * Each request merged while a check runs overwrites this field, so at most one request waits,
     * the latest.
     */
    public MainActivityAction pendingCheck;
    /** Set once a login from this screen was verified; never cleared. */
    public boolean hasVerified;
    /** Set once the wrong-password toast of a quick login was shown. */
    public boolean wrongPasswordToastShown;
    /** The carrier chosen in the form: an index into ispCodes. */
    public int selectedIndex;
    private LinearLayout accountForm;
    private View statusDot;
    private TextView statusTitle;
    private TextView statusBadge;
    private TextView statusDetail;
    private TextView statusTime;
    private TextView actionLink;
    private TextView setupHint;
    private TextView forgetLink;
    private TextView autoEntryValue;
    private TextView tipsText;
    /**
     * Cleared and refilled in buildConnectPage. A chip's position in this list equals its ispCodes
     * index, which is what selectedIndex counts.
     */
    private final ArrayList<TextView> ispChips = new ArrayList<>();
    /**
     * Shown as the status detail while checking is true.
     */
    private String checkingMessage = "";

    /**
     * Page 0: the status card with 「检查网络」, the setup hint, the account form (student id,
     * password with 显示/隐藏, the carrier chips, 「保存配置」, 「忘记已保存的密码」) and the entry to
     * the background-recovery sheet.
     */
    private ScrollView buildConnectPage() {
        // Must exist before loadSavedCredentials at the end of this method, and before
        // refreshStatus runs.
        credentialsStore = new LocalStore(this);
        ScrollView scroll = new ScrollView(this);
        // refreshTodayTodos later appends the today card to the end of this column.
        LinearLayout page = pageColumn(scroll, "扬小智");
        TextView lead = createTextView("扬州大学校园网 · 连上 YZU-WLAN 一键认证", 12.5f, secondaryTextColor, false);
        lead.setPadding(0, dpToPx(6), 0, 0);
        page.addView(lead);

        // Reuses the settings card style for the status card, with larger padding.
        LinearLayout card = settingsCard(page, "校园网");
        card.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        LinearLayout head = new LinearLayout(this);
        head.setGravity(Gravity.CENTER_VERTICAL);
        statusDot = new View(this);
        // A 10 dp dot; refreshStatus gives it a rounded background in the status colour.
        head.addView(statusDot, new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10)));
        statusTitle = createTextView("", 18.0f, primaryTextColor, true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f);
        titleParams.leftMargin = dpToPx(8);
        head.addView(statusTitle, titleParams);
        statusBadge = createTextView("", 11.0f, Color.WHITE, true);
        statusBadge.setPadding(dpToPx(9), dpToPx(3), dpToPx(9), dpToPx(3));
        head.addView(statusBadge);
        card.addView(head);
        statusDetail = createTextView("", 12.5f, -11640968, false);
        statusDetail.setLineSpacing(dpToPx(2), 1.0f);
        statusDetail.setPadding(0, dpToPx(8), 0, 0);
        card.addView(statusDetail);
        statusTime = createTextView("", 11.0f, secondaryTextColor, false);
        statusTime.setPadding(0, dpToPx(6), 0, 0);
        card.addView(statusTime);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setPadding(0, dpToPx(14), 0, 0);
        // refreshStatus toggles this button's state only indirectly. startCampusLogin disables and
        // dims it while a login runs.
        loginButton = sheetButton(this, "检查网络", true);
        loginButton.setOnClickListener(v -> onCheckClick());
        buttons.addView(loginButton, new LinearLayout.LayoutParams(0, dpToPx(44), 1.0f));
        actionLink = sheetButton(this, "修改账号密码", false);
        actionLink.setOnClickListener(new MainClickListener(this, 3));
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(0, dpToPx(44), 1.0f);
        actionParams.leftMargin = dpToPx(10);
        buttons.addView(actionLink, actionParams);
        card.addView(buttons, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        setupHint = createTextView("", 12.0f, -7650029, false);
        setupHint.setLineSpacing(dpToPx(2), 1.0f);
        setupHint.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        // Hidden until setSetupHint shows it.
        setupHint.setVisibility(View.GONE);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        hintParams.topMargin = dpToPx(12);
        page.addView(setupHint, hintParams);

        accountForm = new LinearLayout(this);
        accountForm.setOrientation(LinearLayout.VERTICAL);
        accountForm.setBackground(makeRoundedBox(-436207617, 20, 0x1A16233A));
        accountForm.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        formParams.topMargin = dpToPx(16);
        page.addView(accountForm, formParams);
        accountForm.addView(createTextView("校园网账号", 15.0f, primaryTextColor, true));
        accountInput = new EditText(this);
        accountInput.setHint("学号");
        accountInput.setSingleLine(true);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        accountInput.setTextSize(15.0f);
        // Both text fields report changes to the same CounterTextWatcher mode.
        accountInput.addTextChangedListener(new CounterTextWatcher(this, 0));
        accountForm.addView(accountInput, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        LinearLayout passwordRow = new LinearLayout(this);
        passwordRow.setGravity(Gravity.CENTER_VERTICAL);
        passwordInput = new EditText(this);
        passwordInput.setHint("校园网密码");
        passwordInput.setSingleLine(true);
        // The password variation masks the typed characters until the show toggle changes it.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTextSize(15.0f);
        passwordInput.addTextChangedListener(new CounterTextWatcher(this, 0));
        passwordRow.addView(passwordInput, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        TextView toggle = createTextView("显示", 13.0f, highlightColor, true);
        toggle.setPadding(dpToPx(12), dpToPx(10), dpToPx(4), dpToPx(10));
        // A fresh BooleanRef holds the show or hide state for this one toggle.
        toggle.setOnClickListener(new DialogChoiceListener(new Ref.BooleanRef(), this, toggle));
        passwordRow.addView(toggle);
        accountForm.addView(passwordRow, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        TextView ispTitle = createTextView("运营商", 12.5f, secondaryTextColor, true);
        ispTitle.setPadding(0, dpToPx(12), 0, dpToPx(8));
        accountForm.addView(ispTitle);
        LinearLayout chips = new LinearLayout(this);
        ispChips.clear();
        // One chip per label. Each chip's index goes to its ActivityClickListener (mode 1), and
        // the chips share the row evenly with 8 dp gaps.
        for (int i = 0; i < ispLabels.length; i++) {
            TextView chip = createTextView(ispLabels[i], 13.0f, primaryTextColor, true);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dpToPx(6), dpToPx(7), dpToPx(6), dpToPx(7));
            chip.setClickable(true);
            chip.setOnClickListener(new ActivityClickListener(this, i, 1));
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f);
            if (i > 0) chipParams.leftMargin = dpToPx(8);
            chips.addView(chip, chipParams);
            ispChips.add(chip);
        }
        accountForm.addView(chips, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        setupButton = sheetButton(this, "保存配置", true);
        // A new MainScreenAction mode 5 is made for each tap rather than shared.
        setupButton.setOnClickListener(v -> new MainScreenAction(this, 5).invoke());
        LinearLayout.LayoutParams setupParams = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(46));
        setupParams.topMargin = dpToPx(16);
        accountForm.addView(setupButton, setupParams);
        forgetLink = createTextView("忘记已保存的密码", 12.0f, highlightColor, false);
        forgetLink.setGravity(Gravity.CENTER);
        forgetLink.setPadding(0, dpToPx(12), 0, dpToPx(2));
        forgetLink.setOnClickListener(new MainClickListener(this, 9));
        accountForm.addView(forgetLink, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        TextView privacy = createTextView("密码只加密保存在本机，不会上传。", 11.0f, secondaryTextColor, false);
        privacy.setGravity(Gravity.CENTER);
        privacy.setPadding(0, dpToPx(8), 0, 0);
        accountForm.addView(privacy, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        LinearLayout autoCard = settingsCard(page, "自动登录");
        LinearLayout autoRow = settingsRow(autoCard, "后台自动恢复");
        autoEntryValue = createTextView("", 12.5f, secondaryTextColor, false);
        autoRow.addView(autoEntryValue);
        autoRow.setClickable(true);
        // The same action as the auto-recovery row on the settings page.
        autoRow.setOnClickListener(v -> new AccountClearAction(this, 17).invoke());
        tipsText = createTextView("", 11.5f, -11640968, false);
        tipsText.setLineSpacing(dpToPx(2), 1.0f);
        tipsText.setPadding(0, 0, 0, dpToPx(10));
        autoCard.addView(tipsText);

        // Runs last because it writes into accountInput, passwordInput and the chips, all created
        // above.
        loadSavedCredentials();
        return scroll;
    }

    /** Shows the login state on page 0: checking, account, Wi-Fi, the latest status; opens the form when needed. */
    public void refreshStatus() {
        // Returns early before page 0 is built.
        if (statusTitle == null) return;
        Credentials saved = null;
        boolean unreadable = false;
        // A store that throws is kept apart from one with no account. Both leave saved null, but
        // only a throw sets unreadable.
        try {
            saved = credentialsStore.loadAccount();
        } catch (Throwable e) {
            unreadable = true;
        }
        boolean wifi = CampusHelper.findWifiNetwork(this) != null;
        SharedPreferences status = getApplicationContext().getSharedPreferences("status", MODE_PRIVATE);
        String message = status.getString("message", null);
        // A missing level reads as 1. Level 0 shows as verified, 2 as failed, and any other value
        // as pending.
        int level = status.getInt("level", 1);
        String title;
        String detail;
        String badge;
        int color;
        // The branches are checked in order: a running check, an unreadable store, no account, no
        // Wi-Fi, no stored message, then the level. For example, a saved account on Wi-Fi with a
        // stored level-2 message shows the failure title with that message as detail.
        if (checking) {
            title = "正在认证…"; detail = checkingMessage; badge = "认证中"; color = highlightColor;
        } else if (unreadable) {
            title = "账号需要重新保存"; detail = "凭据无法解密，请重新保存账号密码"; badge = "待处理"; color = -3919814;
        } else if (saved == null) {
            title = "尚未配置"; detail = "填写学号和校园网密码，点「保存配置」，验证通过后加密保存在本机"; badge = "未配置"; color = -1401856;
        } else if (!wifi) {
            title = "未连接 Wi-Fi"; detail = "连上 YZU-WLAN 后点「检查网络」；开着自动登录会自动认证"; badge = "未连接"; color = -7693906;
        } else if (message == null) {
            title = "等待检查"; detail = "点「检查网络」认证一次"; badge = "待检查"; color = -1401856;
        } else if (level == 0) {
            title = "校园网已认证"; detail = message; badge = "已认证"; color = -15889821;
        } else if (level == 2) {
            title = "认证失败"; detail = message; badge = "失败"; color = -3919814;
        } else {
            title = "校园网待认证"; detail = message; badge = "待认证"; color = -1401856;
        }
        statusTitle.setText(title);
        statusDetail.setText(detail);
        statusBadge.setText(badge);
        statusBadge.setBackground(makeRoundedBox(color, 99, null));
        statusDot.setBackground(makeRoundedBox(color, 99, null));
        StringBuilder line = new StringBuilder();
        if (saved != null) {
            // A service that is not in ispCodes is shown as its raw string.
            int isp = ispCodes.indexOf(saved.service);
            line.append("学号 ").append(saved.userId).append(" · ").append(isp >= 0 ? ispLabels[isp] : saved.service);
        }
        // The last-attempt time is left out while a check runs. A missing time reads as 0.
        if (message != null && !checking) {
            if (line.length() > 0) line.append(" · ");
            line.append("最近一次 ").append(formatTimestamp(status.getLong("time", 0L)));
        }
        statusTime.setText(line);
        statusTime.setVisibility(line.length() > 0 ? View.VISIBLE : View.GONE);
        // The form is open while editing or whenever no readable account exists, which includes
        // the unreadable case.
        boolean formOpen = editingAccount || saved == null;
        accountForm.setVisibility(formOpen ? View.VISIBLE : View.GONE);
        actionLink.setVisibility(saved != null ? View.VISIBLE : View.GONE);
        // The link reads "collapse" only while the form is open over a saved account.
        actionLink.setText(formOpen && saved != null ? "收起" : "修改账号密码");
        // Follows credentialsSaved, not the store: the forget link can be hidden while an account
        // is still saved, and the reverse.
        forgetLink.setVisibility(credentialsSaved ? View.VISIBLE : View.GONE);
        refreshTips(false);
    }

    /** Log in now with the saved account (the 「检查网络」 button). */
    public void onCheckClick() {
        new MainScreenAction(this, 6).invoke();
    }

    /** Starts the campus connection: Wi-Fi first when there is none, else a login now. */
    public void connectCampus() {
        if (CampusHelper.findWifiNetwork(this) == null) {
            connectWifi();
            return;
        }
        onCheckClick();
    }

    /** Opens the system's Wi-Fi panel (or settings) to join YZU-WLAN. */
    public void connectWifi() {
        showToast("连上 YZU-WLAN 后回到这里点「检查网络」");
        try {
            startActivity(new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Settings.Panel.ACTION_WIFI : Settings.ACTION_WIFI_SETTINGS));
        } catch (Throwable e) {
            openWifiSettings();
        }
    }

    /**
     * Starts a login from this screen. With credentials, the typed account is verified and saved
     * (SyncRunnable with saving; it is retried once as attempt 1 when the outcome asks for it);
     * without, the saved account logs in. A request while one runs waits as pendingCheck
     * (正在认证中，这次请求已合并) and runs when the first one ends.
     */
    public static void startCampusLogin(MainActivity activity, String message, Credentials credentials, boolean autoLogin, int attempt) {
        // A second request during a running check is only recorded and acknowledged. checking is
        // left as it is.
        if (activity.checking) {
            activity.pendingCheck = new MainActivityAction(activity, message, credentials, autoLogin);
            activity.showToast("正在认证中，这次请求已合并");
            return;
        }
        Credentials account = credentials;
        // Without given credentials, the saved account is used. Each way it can fail updates the
        // status, shows a hint or toast, and returns before checking is set.
        if (account == null) {
            try {
                account = activity.credentialsStore.loadAccount();
            } catch (Throwable e) {
                activity.refreshStatus();
                activity.setSetupHint("凭据无法解密，请重新保存账号密码。", true);
                return;
            }
            if (account == null) {
                activity.refreshStatus();
                activity.setSetupHint("还没有保存账号：填好学号和校园网密码，点「保存配置」。", false);
                return;
            }
            // Only the saved-account path requires Wi-Fi here. Given credentials go ahead without
            // this check.
            if (CampusHelper.findWifiNetwork(activity) == null) {
                activity.refreshStatus();
                activity.showToast("尚未连接 Wi-Fi，请先连接校园网");
                return;
            }
        }
        // All state is set on the UI thread before the worker starts, so the status shown next is
        // already the checking one.
        activity.checking = true;
        activity.autoLoginRunning.set(true);
        activity.checkingMessage = message;
        // Both buttons are disabled and dimmed to 0.55 for the duration; they are not re-enabled
        // in this method.
        activity.loginButton.setEnabled(false);
        activity.loginButton.setAlpha(0.55f);
        if (activity.setupButton != null) {
            activity.setupButton.setEnabled(false);
            activity.setupButton.setAlpha(0.55f);
        }
        // Because checking is now true, this shows the checking title and checkingMessage.
        activity.refreshStatus();
        // The first argument marks a save-and-verify run. The resolved account and the original
        // credentials, which may be null, are both passed on.
        Thread thread = new Thread(new SyncRunnable(credentials != null, activity, account, credentials, attempt, autoLogin, message), "campus-login");
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    /** 「忘记已保存的密码」: with credentialsSaved cleared, the saved account is removed; the student id stays in the form. */
    public void saveCredentials() {
        // The trimmed student id is always remembered, so the form can refill it after the account
        // is removed.
        getPrefs().edit().putString("last_user_id", accountInput.getText().toString().trim()).apply();
        if (!credentialsSaved) {
            // commit is synchronous, so the store is empty before the next line runs. It clears
            // every key in the store's preferences, not just the password.
            credentialsStore.prefs.edit().clear().commit();
            passwordInput.setHint("校园网密码");
            editingAccount = false;
        }
    }

    /** The saved account, or null when none is saved or it cannot be read. */
    public Credentials loadCredentials() {
        // Any exception reads as no account, so callers cannot tell unreadable from missing;
        // refreshStatus calls the store directly for that.
        try {
            return credentialsStore.loadAccount();
        } catch (Throwable e) {
            return null;
        }
    }

    /** Fills the form from the saved account: student id, carrier; the password box stays empty (empty = keep). */
    public void loadSavedCredentials() {
        Credentials saved = loadCredentials();
        credentialsSaved = saved != null;
        if (saved != null) {
            accountInput.setText(saved.userId);
            // The password box is emptied, and its hint says that leaving it empty keeps the saved
            // password.
            passwordInput.getText().clear();
            passwordInput.setHint("已保存，留空则沿用原密码");
            int isp = ispCodes.indexOf(saved.service);
            // A saved service that is not in ispCodes selects the first chip.
            selectedIndex = isp >= 0 ? isp : 0;
        } else {
            // Text the user already typed is kept. Only an empty field is filled from
            // last_user_id, which defaults to "".
            if (accountInput.getText().length() == 0) {
                accountInput.setText(getPrefs().getString("last_user_id", ""));
            }
            passwordInput.setHint("校园网密码");
        }
        updateIspChips();
    }

    /** Opens the account form with studentId filled in and the cursor in the right field. */
    public void showLoginForm(String studentId) {
        editingAccount = true;
        // A null or empty id leaves whatever is in the field.
        if (studentId != null && !studentId.isEmpty()) {
            accountInput.setText(studentId);
        }
        refreshStatus();
        if (pageConnect != null) {
            // Posted, so it runs after refreshStatus has made the form visible. Mode 4 is used
            // when the id field is empty, and mode 2 otherwise.
            pageConnect.post(new DelayedLogin(this, accountInput.getText().length() == 0 ? 4 : 2));
        }
    }

    /** The hint above the form; error shows it in red, else in amber. */
    public void setSetupHint(String text, boolean error) {
        if (setupHint == null) return;
        setupHint.setText(text);
        // Errors use the red colour pair and other hints the amber pair, for both the text and the
        // tinted background.
        setupHint.setTextColor(error ? -4898020 : -7650029);
        setupHint.setBackground(makeRoundedBox(error ? 0x1FE14B4B : 0x22F0A32B, 14, null));
        setupHint.setVisibility(View.VISIBLE);
    }

    public void hideSetupHint() {
        if (setupHint != null) {
            setupHint.setVisibility(View.GONE);
        }
    }

    /** The auto-login line of page 0: state, mode and what it means; animate fades the tip in. */
    public void refreshTips(boolean animate) {
        if (autoEntryValue == null) return;
        boolean on = isAutoEnabled();
        // auto_mode defaults to "eco", and any value other than "fast" is treated as eco.
        boolean fast = "fast".equals(getPrefs().getString("auto_mode", "eco"));
        autoEntryValue.setText(on ? (fast ? "已开启 · 快速恢复" : "已开启 · 省电模式") : "未开启 ›");
        autoEntryValue.setTextColor(on ? -15889821 : secondaryTextColor);
        String tip;
        // The first matching case wins: off, fast without notification permission, fast, then eco.
        if (!on) {
            tip = "自动登录关着：掉线后要回来点「检查网络」。";
        } else if (fast && !hasNotificationPermission()) {
            tip = "通知权限没开，快速恢复的常驻通知发不出来 · 点上面去开";
        } else if (fast) {
            tip = "常驻后台盯着 Wi-Fi，掉线几秒到两分钟就能救回来。";
        } else {
            tip = "省电模式：系统约每 15 分钟补查一次。";
        }
        // The text is set, and the fade played, only when the tip actually changes, so repeated
        // refreshes do not replay the animation.
        if (!tip.contentEquals(tipsText.getText())) {
            tipsText.setText(tip);
            if (animate) {
                tipsText.setAlpha(0.0f);
                tipsText.animate().alpha(1.0f).setDuration(200L).start();
            }
        }
    }

    public boolean isAutoEnabled() {
        // Auto-login is off until auto_enabled has been stored as true.
        return getPrefs().getBoolean("auto_enabled", false);
    }

    /** Marks the carrier chip at selectedIndex. */
    public void updateIspChips() {
        for (int i = 0; i < ispChips.size(); i++) {
            // A selectedIndex outside the chip range leaves every chip unselected.
            setChipSelected(this, ispChips.get(i), i == selectedIndex);
        }
    }

    /** 「修改账号密码」 opens the account form over the saved account; 「收起」 closes it. */
    public void onActionClicked() {
        // The form closes only when it is open over a readable saved account. In every other case
        // the form opens, prefilled with the saved id when there is one.
        if (editingAccount && loadCredentials() != null) {
            editingAccount = false;
            hideSetupHint();
            // Reloading from the store discards whatever was typed into the form.
            loadSavedCredentials();
            refreshStatus();
            return;
        }
        Credentials saved = loadCredentials();
        showLoginForm(saved != null ? saved.userId : "");
    }

    /**
     * After a verified login (DelayedLogin 11/12): makes sure the background login runs as the
     * settings ask, and re-checks the background settings.
     */
    public void startBackgroundCheck() {
        // May be reached after the activity has closed; it then does nothing.
        if (isFinishing() || isDestroyed()) return;
        if (isAutoEnabled()) {
            CampusHelper.scheduleLoginWork(this);
        }
        checkSettings(false);
    }

    /** The notification permission that fast mode's ongoing notification and the drop alerts need. */
    public void showNotificationPermissionSheet() {
        // When notifications are already allowed, no sheet is shown; the tip is refreshed with a
        // fade.
        if (CampusHelper.canPostNotifications(this)) {
            showToast("通知权限已开启");
            refreshTips(true);
            return;
        }
        TextView body = createTextView("快速恢复要在通知栏常驻一条「扬小智已在后台守护校园网」，掉线提醒也要发通知。没有通知权限时它们都发不出来。\n\n点「允许通知」；系统不再弹窗时会打开本应用的设置，在那里打开通知。", 13.0f, -11640968, false);
        body.setLineSpacing(dpToPx(3), 1.0f);
        createBottomSheet(this, "开启通知权限", "常驻通知和掉线提醒都靠它", body, "以后再说", null, "允许通知", () -> {
            // The system prompt is used only on API 33+, when the permission is missing, and
            // either it was never asked before or Android says a rationale should be shown.
            // shouldShowRequestPermissionRationale is false both before the first ask and after a
            // permanent denial, so the stored flag tells the two apart. Once the prompt can no
            // longer appear, the app settings page opens instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()
                    && (!getPrefs().getBoolean("notification_permission_asked_v1", false)
                    || shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"))) {
                // The flag is stored before the request, so a later tap after a denial can reach
                // the settings branch.
                getPrefs().edit().putBoolean("notification_permission_asked_v1", true).apply();
                requestNotificationPermission();
            } else {
                openAppSettings();
            }
            return Unit.INSTANCE;
        });
    }

    /** The settings check of page 2 (SettingsCheckTask 1 on a worker, then 3 on the UI); show opens its sheet. */
    public void checkSettings(boolean show) {
        // Does nothing before the settings page is built.
        if (settingsCheckPill == null || settingsCheckSummary == null) return;
        if (show) {
            // Only a visible check resets the summary to the checking text; a silent check keeps
            // the last result until it finishes.
            settingsCheckSummary.setText("正在检查权限与后台配置…");
        }
        // The check runs on a daemon worker thread, so this returns at once.
        Thread thread = new Thread(new SettingsCheckTask(this, this, show, 1), "settings-check");
        thread.setDaemon(true);
        thread.start();
    }

    /** 诊断信息: version, account, auto-login, alerts, Wi-Fi, the gateway and the latest login records. */
    public void showDiagnostics() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable e) {
            // "?" stands in when the package info cannot be read.
            version = "?";
        }
        addDiagnosticRow(body, "应用版本", version + "（Android " + Build.VERSION.RELEASE + "，API " + Build.VERSION.SDK_INT + "）");
        String account;
        try {
            Credentials saved = credentialsStore.loadAccount();
            // The verified time is added only when it is above 0.
            account = saved == null ? "未保存" : "已保存：学号 " + saved.userId + " · " + saved.service
                    + (saved.verifiedAt > 0 ? " · 验证于 " + formatTimestamp(saved.verifiedAt) : "");
        } catch (Throwable e) {
            account = "凭据无法解密，请重新保存账号密码";
        }
        addDiagnosticRow(body, "账号", account);
        addDiagnosticRow(body, "自动登录", isAutoEnabled()
                ? ("fast".equals(getPrefs().getString("auto_mode", "eco")) ? "已开启 · 快速恢复" : "已开启 · 省电模式") : "未开启");
        // Three outcomes: alerts off, alerts on, or alerts on without the permission to post them.
        addDiagnosticRow(body, "掉线提醒", !CampusHelper.alertsEnabled(this) ? "已关闭"
                : CampusHelper.canPostNotifications(this) ? "已开启" : "已开启，但没有通知权限");
        Network wifi = CampusHelper.findWifiNetwork(this);
        addDiagnosticRow(body, "Wi-Fi", wifi != null ? "已连接" : "未连接");
        // This label is kept so the reachability result can replace the checking text later.
        TextView gateway = addDiagnosticRow(body, "认证网关", wifi != null ? "检测中…" : "需要先连接 Wi-Fi");
        // Up to five records are shown, in the order the store returns them. A missing store reads
        // as no records.
        List<LoginRecord> records = credentialsStore != null ? credentialsStore.getRecords() : new ArrayList<>();
        StringBuilder history = new StringBuilder();
        for (int i = 0; i < records.size() && i < 5; i++) {
            LoginRecord r = records.get(i);
            if (i > 0) history.append('\n');
            history.append(formatTimestamp(r.time)).append("  ").append(r.title).append("：").append(r.detail);
        }
        addDiagnosticRow(body, "最近认证记录", history.length() > 0 ? history.toString() : "暂无");
        // Per createBottomSheet, the action button dismisses this sheet first and then opens the
        // settings check with its sheet.
        createBottomSheet(this, "诊断信息", "遇到问题时可以截图这一页反馈给我们", body, "知道了", null, "设置检查", () -> {
            checkSettings(true);
            return Unit.INSTANCE;
        });
        if (wifi != null) {
            Context appContext = getApplicationContext();
            // canReachCampus is an argument to the task's constructor, so it runs on this worker
            // thread before runOnUiThread is called. Only the view update runs on the UI thread.
            Thread thread = new Thread(() -> runOnUiThread(
                    new SettingsCheckTask(this, gateway, CampusHelper.canReachCampus(appContext, wifi), 2)), "gateway-check");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private TextView addDiagnosticRow(LinearLayout body, String label, String value) {
        if (body.getChildCount() > 0) {
            body.addView(createDivider());
        }
        LinearLayout row = new LinearLayout(this);
        row.setPadding(0, dpToPx(9), 0, dpToPx(9));
        // The label column has a fixed 92 dp width, so the values of every row line up.
        row.addView(createTextView(label, 12.5f, secondaryTextColor, true), new LinearLayout.LayoutParams(dpToPx(92), WRAP_CONTENT));
        TextView valueView = createTextView(value, 12.5f, primaryTextColor, false);
        valueView.setLineSpacing(dpToPx(2), 1.0f);
        row.addView(valueView, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        body.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return valueView;
    }

    /** The background login after consent: per settings/auto_enabled and auto_mode (eco: periodic LoginWorker; fast: also LoginMonitorService). */
    public void startLoginWork() {
        if (isAutoEnabled()) {
            CampusHelper.scheduleLoginWork(this);
        }
    }

    // ==== timetable ====

    /**
     * The SSO screen (MainCallback 1, request 1001) returns the session cookie of the identity it
     * signed in for; the course page syncs its timetable with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != 1001) {
            return;
        }
        String cookie = data != null ? data.getStringExtra("cookie") : null;
        // Sync starts only with RESULT_OK and a cookie that is not blank. A null intent, a cancel,
        // or an empty cookie shows the not-updated toast.
        if (resultCode == RESULT_OK && cookie != null && !cookie.trim().isEmpty()) {
            // Without a course page, a valid cookie is dropped with no toast.
            if (pageCourse != null) {
                showPage(3, false);
                pageCourse.startSync(cookie);
            }
        } else {
            showToast("没有完成登录，课表没有更新");
        }
    }

    /** Counts a visit of the course page in the usage statistics (showPage, AccountClearAction 21). */
    public void trackCourseView() {
        CampusHelper.reportFeatureUsage(this, "course_view");
    }

    // ==== todos ====

    /** The 今日待办 card at the end of page 0 and its header; hidden while nothing is due today. */
    private TextView todayHeader;
    private LinearLayout todayCard;

    /** Fills page 0's 今日待办 card with today's open todos (addTodayTodos). */
    public void refreshTodayTodos() {
        // Does nothing before page 0 is built.
        if (pageConnect == null) return;
        // The card is created on the first call and appended to the end of page 0's column. Its
        // header is the view settingsCard added just before it, found at the card's index minus
        // one.
        if (todayCard == null) {
            todayCard = settingsCard((LinearLayout) pageConnect.getChildAt(0), "今日待办");
            LinearLayout column = (LinearLayout) todayCard.getParent();
            todayHeader = (TextView) column.getChildAt(column.indexOfChild(todayCard) - 1);
        }
        // All rows are rebuilt on every refresh.
        todayCard.removeAllViews();
        addTodayTodos(todayCard);
        // The header and card are hidden together when no row was added.
        int shown = todayCard.getChildCount() > 0 ? View.VISIBLE : View.GONE;
        todayCard.setVisibility(shown);
        todayHeader.setVisibility(shown);
    }

    /**
     * Today's open todos as rows with a tick button, for a page other than the todo page (up to
     * three; nothing when there are none): ticking one strikes its title and, a moment later,
     * marks it done (ScheduleClickListener 1, then ActivityTask 5); tapping the title opens the
     * todo page.
     */
    public void addTodayTodos(LinearLayout parent) {
        LocalDate today = LocalDate.now();
        int shown = 0;
        for (Object item : new TodoStore(this, 0).getUserTodos()) {
            UserTodo todo = (UserTodo) item;
            if (todo.isDone() || !todo.hasDueTime() || shown >= 3) {
                continue;
            }
            LocalDate day = Instant.ofEpochMilli(todo.dueAt).atZone(ZoneId.systemDefault()).toLocalDate();
            if (!day.equals(today)) {
                continue;
            }
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dpToPx(6), 0, dpToPx(6));
            TextView check = createTextView("", 12.0f, Color.WHITE, true);
            check.setGravity(Gravity.CENTER);
            check.setBackground(makeRoundedBox(Color.TRANSPARENT, 99, 0x4416233A));
            row.addView(check, new LinearLayout.LayoutParams(dpToPx(22), dpToPx(22)));
            TextView title = createTextView(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(todo.dueAt))
                    + "  " + todo.title, 13.5f, primaryTextColor, false);
            title.setPadding(dpToPx(10), 0, 0, 0);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setOnClickListener(v -> showPage(1, true));
            row.addView(title, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
            check.setOnClickListener(new ScheduleClickListener(check, title, row, this, todo, 1));
            parent.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            shown++;
        }
    }


    // ==== app backend: announcement, update, feedback ====

    /** True while an update check runs, the automatic one at start or one the user started. */
    public boolean updateCheckRunning;
    /** The running check was started from the 检查更新 row; only such a check shows 检查中… there. */
    public boolean manualUpdateCheck;
    /** An update found while another dialog showed; shown once the announcement dialog closes. */
    public ReleaseInfo pendingUpdate;
    /** An announcement that came while another dialog showed; shown once the update dialog closes. */
    public Announcement pendingAnnouncement;

    /**
     * The backend jobs of a start after consent: the remote config is fetched first, then each job
     * whose feature it leaves on runs: the install report and daily usage (telemetry), the
     * announcement and its periodic NoticePollWorker (announcement), the update check (selfUpdate).
     */
    public void startBackendWork() {
        // The application context goes to the fetch thread, which keeps the activity out of the
        // long-running work.
        Context appContext = getApplicationContext();
        Thread thread = new Thread(() -> {
            RemoteConfigStore.INSTANCE.fetchConfig(appContext);
            // Back on the UI thread, because the jobs touch views and may open dialogs.
            runOnUiThread(this::startBackendJobs);
        }, "remote-config");
        thread.setDaemon(true);
        thread.start();
    }

    private void startBackendJobs() {
        // The activity may have closed while the config was being fetched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (RemoteConfigStore.isFeatureEnabled("telemetry")) {
            CampusHelper.reportInstallIfNeeded(this);
            CampusHelper.reportDailyUsage(this);
        }
        WorkManager work = WorkManager.getInstance(getApplicationContext());
        if (RemoteConfigStore.isFeatureEnabled("announcement")) {
            startDaemon(new DelayedLogin(this, 6), "announcement");
            PeriodicWorkRequest poll = new PeriodicWorkRequest.Builder(
                    NoticePollWorker.class, 6, TimeUnit.HOURS)
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build();
            // KEEP leaves an already scheduled poll as it is, so repeated starts do not reset its
            // six-hour period. Turning the feature off cancels the poll.
            work.enqueueUniquePeriodicWork("notice-poll", ExistingPeriodicWorkPolicy.KEEP, poll);
        } else {
            work.cancelUniqueWork("notice-poll");
        }
        // The running flag blocks a second check while one is in progress. manualUpdateCheck is
        // not set here, so the row keeps its version text rather than the checking text.
        if (RemoteConfigStore.isFeatureEnabled("selfUpdate") && !updateCheckRunning) {
            updateCheckRunning = true;
            refreshUpdateState();
            startDaemon(new DelayedLogin(this, 14), "update-check");
        }
    }

    private static void startDaemon(Runnable job, String name) {
        Thread thread = new Thread(job, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** The 检查更新 row: 检查中… during a check the user started, the newer version, or this one's. */
    public void refreshUpdateState() {
        // The manual flag is cleared once no check runs, so a finished manual check stops showing
        // the checking text.
        if (!updateCheckRunning) {
            manualUpdateCheck = false;
        }
        if (updateRowValue == null) {
            return;
        }
        SharedPreferences prefs = getPrefs();
        // -1 means no newer version was stored. For example, a stored code of 42 against a running
        // code of 41 shows the stored version name in the highlight colour.
        long available = prefs.getLong("available_update_code_v1", -1L);
        if (updateCheckRunning && manualUpdateCheck) {
            updateRowValue.setText("检查中…");
            updateRowValue.setTextColor(secondaryTextColor);
        } else if (available > CampusHelper.APP_VERSION_CODE) {
            updateRowValue.setText("新版本 v" + prefs.getString("available_update_name_v1", ""));
            updateRowValue.setTextColor(highlightColor);
        } else {
            String name = "";
            try {
                name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception ignored) {
            }
            // A missing or empty version name shows the chevron instead of a version.
            updateRowValue.setText(name == null || name.isEmpty() ? "›" : "v" + name);
            updateRowValue.setTextColor(secondaryTextColor);
        }
    }

    /** A dialog card centred over a dimmed screen, as the consent dialog draws it. */
    private Dialog backendDialog(LinearLayout card) {
        Dialog dialog = new Dialog(this, R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(-871689696);
        card.setBackground(makeRoundedBox(Color.WHITE, 24, null));
        card.setElevation(dpToPx(20));
        card.setPadding(dpToPx(22), dpToPx(22), dpToPx(22), dpToPx(16));
        card.setClickable(true);
        // The card is 352 dp wide but leaves 24 dp on each side. For example, at density 3 on a
        // 1080 px screen, min(1056, 1080 - 144) gives 936 px.
        int width = Math.min(dpToPx(352), getResources().getDisplayMetrics().widthPixels - dpToPx(48));
        overlay.addView(card, new FrameLayout.LayoutParams(width, WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(overlay);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(MATCH_PARENT, MATCH_PARENT);
        }
        return dialog;
    }

    /** A full-width button of a backend dialog: filled in color, or plain when color is null. */
    private TextView backendButton(String text, Integer color) {
        TextView button = createTextView(text, 14.5f, color != null ? Color.WHITE : primaryTextColor, true);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setBackground(color != null ? makeRoundedBox(color, 14, null) : makeRoundedBox(Color.WHITE, 14, 0x2216233A));
        return button;
    }

    /**
     * The announcement dialog: badge, optional cover, title, subtitle, text and item list, and one
     * button that acts on the announcement's action ("url:…" opens the link) and closes it. Closing
     * records its id (DialogDismissHandler 0), so it is shown once.
     */
    public void showAnnouncement(Announcement announcement) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // kind and theme are lowercased and matched by substring, and warning words are tested
        // before error words. For example, "notice Orange" gets the warning colour, and "warn red"
        // does too.
        String style = (announcement.kind + " " + announcement.theme).toLowerCase(Locale.ROOT);
        int color = style.contains("warn") || style.contains("orange") || style.contains("amber") ? -1087445
                : style.contains("error") || style.contains("red") ? -4898020 : highlightColor;
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        Dialog dialog = backendDialog(card);
        // Each optional part is added only when its trimmed text is not empty, so a badge of only
        // spaces is left out.
        if (!announcement.badge.trim().isEmpty()) {
            TextView badge = createTextView(announcement.badge, 10.5f, color, true);
            badge.setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(2));
            // Keeps the colour's RGB and swaps its alpha for 0x22, giving a light tint of the same
            // hue.
            badge.setBackground(makeRoundedBox((color & 0x00FFFFFF) | 0x22000000, 99, null));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            p.bottomMargin = dpToPx(8);
            card.addView(badge, p);
        }
        if (!announcement.coverUrl.trim().isEmpty()) {
            ImageView cover = new ImageView(this);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cover stays GONE until a bitmap decodes. A failed download or a non-image leaves
            // only the text.
            cover.setVisibility(View.GONE);
            card.addView(cover, new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(120)));
            String coverUrl = announcement.coverUrl.trim();
            // The download runs on a daemon thread, and the view update is posted back to the
            // cover's UI thread.
            startDaemon(() -> {
                try (InputStream in = new URL(coverUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        cover.post(() -> {
                            cover.setImageBitmap(bitmap);
                            cover.setVisibility(View.VISIBLE);
                        });
                    }
                } catch (Exception ignored) {
                    // 封面加载失败时只显示文字。
                }
            }, "announcement-cover");
        }
        if (!announcement.title.trim().isEmpty()) {
            card.addView(createTextView(announcement.title, 18.0f, primaryTextColor, true));
        }
        if (!announcement.subtitle.trim().isEmpty()) {
            TextView subtitle = createTextView(announcement.subtitle, 12.0f, secondaryTextColor, false);
            subtitle.setPadding(0, dpToPx(6), 0, 0);
            card.addView(subtitle);
        }
        if (!announcement.content.trim().isEmpty()) {
            TextView content = createTextView(announcement.content, 13.5f, -11640968, false);
            content.setLineSpacing(dpToPx(4), 1.0f);
            content.setPadding(0, dpToPx(12), 0, 0);
            card.addView(content);
        }
        // Items are shown only when they form a List. Each item is drawn through string
        // concatenation, that is, its toString.
        if (announcement.items instanceof List) {
            for (Object item : (List<?>) announcement.items) {
                TextView line = createTextView("•  " + item, 13.0f, primaryTextColor, false);
                line.setPadding(dpToPx(4), dpToPx(8), 0, 0);
                card.addView(line);
            }
        }
        TextView button = backendButton(announcement.buttonText, color);
        button.setOnClickListener(v -> {
            // A null action counts as empty. Only a "url:" action does something beyond closing;
            // the text after the prefix is trimmed and passed to ViewCallback 0, and the dialog
            // closes in every case.
            String action = announcement.action == null ? "" : announcement.action.trim();
            if (action.startsWith("url:")) {
                new ViewCallback(0, this).invoke(action.substring(4).trim());
            }
            dialog.dismiss();
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(46));
        buttonParams.topMargin = dpToPx(18);
        card.addView(button, buttonParams);
        currentDialog = dialog;
        // The dismiss handler receives the announcement, so closing the dialog in any way records
        // it.
        dialog.setOnDismissListener(new DialogDismissHandler(this, dialog, announcement, 0));
        dialog.show();
    }

    /**
     * The update dialog: the new version and its notes, 立即更新, 稍后 and, unless the running
     * version is below the release's minimum, 跳过这个版本 (skipped_update_version_v1, which the
     * automatic check honours). 立即更新 starts the download (startUpdateDownload) in place.
     */
    public void showUpdateDialog(ReleaseInfo update) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // required when the release's minimum code is above the running code. It removes the skip
        // link and relabels the close button.
        boolean required = update.minimumVersionCode > CampusHelper.APP_VERSION_CODE;
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        Dialog dialog = backendDialog(card);
        card.addView(createTextView("发现新版本 v" + update.versionName, 18.0f, primaryTextColor, true));
        TextView detail = createTextView(required ? "当前版本已停止支持，请更新后继续使用" : "更新后自动保留账号、课表和待办", 12.0f, secondaryTextColor, false);
        detail.setPadding(0, dpToPx(6), 0, 0);
        card.addView(detail);
        // The notes, or after a failed download the reason; hidden while downloading.
        LinearLayout result = new LinearLayout(this);
        result.setOrientation(LinearLayout.VERTICAL);
        TextView message = createTextView(update.notes == null || update.notes.trim().isEmpty() ? "修复了一些问题，体验更稳定" : update.notes, 13.5f, -11640968, false);
        message.setLineSpacing(dpToPx(4), 1.0f);
        message.setPadding(0, dpToPx(14), 0, 0);
        result.addView(message);
        if (!required) {
            TextView skip = createTextView("跳过这个版本", 12.0f, secondaryTextColor, false);
            skip.setPadding(0, dpToPx(12), 0, 0);
            skip.setClickable(true);
            skip.setOnClickListener(v -> {
                // Stores the skipped version's code before closing, so the automatic check can
                // compare against it.
                getPrefs().edit().putLong("skipped_update_version_v1", update.versionCode).apply();
                dialog.dismiss();
                showToast("已跳过 v" + update.versionName + "，有更新的版本时再提醒");
            });
            result.addView(skip);
        }
        card.addView(result);
        // The download state: percent, bar, and a row with the status and the size.
        TextView percent = createTextView("0%", 26.0f, primaryTextColor, true);
        percent.setPadding(0, dpToPx(16), 0, 0);
        percent.setVisibility(View.GONE);
        card.addView(percent);
        // The track frame holds the bar view and is 6 dp tall. Like the other progress views, it
        // stays GONE until a download starts.
        FrameLayout track = new FrameLayout(this);
        track.setVisibility(View.GONE);
        ProgressBarView bar = new ProgressBarView(this);
        track.addView(bar, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(6));
        trackParams.topMargin = dpToPx(10);
        card.addView(track, trackParams);
        LinearLayout progressRow = new LinearLayout(this);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        progressRow.setPadding(0, dpToPx(8), 0, 0);
        progressRow.setVisibility(View.GONE);
        TextView status = createTextView("正在下载安装包…", 12.0f, secondaryTextColor, false);
        progressRow.addView(status, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        TextView size = createTextView("", 12.0f, secondaryTextColor, false);
        progressRow.addView(size);
        card.addView(progressRow, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setPadding(0, dpToPx(18), 0, 0);
        TextView later = backendButton(required ? "关闭" : "稍后", null);
        later.setOnClickListener(new DismissClickListener(dialog, 3));
        LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(0, dpToPx(46), 1.0f);
        laterParams.rightMargin = dpToPx(10);
        buttons.addView(later, laterParams);
        TextView install = backendButton("立即更新", highlightColor);
        // A fresh IntRef carries the progress percent, shared by the redraw and updater objects
        // that startUpdateDownload creates.
        install.setOnClickListener(new UpdateDownloadClickListener(result, track, progressRow, percent, detail, message,
                later, install, this, dialog, status, size, new Ref.IntRef(), bar, 0));
        buttons.addView(install, new LinearLayout.LayoutParams(0, dpToPx(46), 1.0f));
        card.addView(buttons, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        currentDialog = dialog;
        // Mode 1 of DismissHandler handles this dialog's close, as DialogDismissHandler does for
        // the announcement.
        dialog.setOnDismissListener(new DismissHandler(this, dialog, 1));
        dialog.show();
    }

    /**
     * The download behind 立即更新 and 重试下载 (UpdateDownloadClickListener): switches the update dialog
     * to its progress state and downloads the package on a daemon thread (CampusHelper.downloadUpdate),
     * progress reaching the views through DialogActionHandler 2 and ProgressUpdater. A failure hands
     * the reason to DownloadFailedHandler, whose retry button comes back here; a verified package is
     * handed to the installer through MainCallback 0, and the action button installs it again.
     */
    public static void startUpdateDownload(Dialog dialog, View bar, FrameLayout progressFrame, LinearLayout resultLayout,
                                          LinearLayout progressLayout, TextView progressText, TextView detailView,
                                          TextView messageView, TextView closeButton, TextView actionButton,
                                          TextView statusView, TextView sizeView, MainActivity activity, Ref.IntRef progress) {
        // A tap that arrives after the activity has closed does nothing.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The dialog switches from notes to the progress state. The same views flip back when
        // DownloadFailedHandler reports a failure.
        resultLayout.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressFrame.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        // The progress is reset to 0 and the bar redrawn, so a retry starts from an empty bar.
        progress.element = 0;
        new ProgressBarRedraw(progressFrame, progress, activity, bar, 2).run();
        progressText.setText("0%");
        statusView.setText("正在下载安装包…");
        sizeView.setText("");
        detailView.setText("下载完成后会打开系统安装界面，关掉此窗口也会继续下载");
        // The action button is disabled during the download, so a second tap cannot start another
        // one.
        actionButton.setEnabled(false);
        actionButton.setAlpha(0.5f);
        actionButton.setText("下载中…");
        closeButton.setText("后台下载");
        // The close button only dismisses the dialog from now on; the download thread keeps
        // running after it closes.
        closeButton.setOnClickListener(new DismissClickListener(dialog, 3));
        ProgressUpdater updater = new ProgressUpdater(progressText, sizeView, progress, progressFrame, activity, bar);
        DialogActionHandler onProgress = new DialogActionHandler(2, activity, updater);
        Context appContext = activity.getApplicationContext();
        startDaemon(() -> {
            File apk;
            try {
                apk = CampusHelper.downloadUpdate(appContext, onProgress);
            } catch (Throwable e) {
                // An IllegalStateException with a message passes that message on. A
                // SocketTimeoutException becomes the timeout text, and anything else becomes the
                // connection-failure text.
                String reason = e instanceof IllegalStateException && e.getMessage() != null ? e.getMessage()
                        : e instanceof SocketTimeoutException ? "网络超时" : "网络连接失败";
                // The failure is handed over on the UI thread, with all the dialog views, so its
                // retry button can call this method again.
                activity.runOnUiThread(() -> new DownloadFailedHandler(dialog, bar, progressFrame, progressLayout,
                        resultLayout, progressText, messageView, actionButton, closeButton, detailView, statusView,
                        sizeView, activity, progress).invoke(reason));
                return;
            }
            activity.runOnUiThread(() -> {
                // The finished download is not shown once the activity has closed, although the
                // file stays downloaded.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                progressText.setText("100%");
                statusView.setText("下载完成，已校验");
                sizeView.setText("");
                actionButton.setEnabled(true);
                actionButton.setAlpha(1.0f);
                actionButton.setText("安装");
                // The action button becomes the install button for the same file. The installer is
                // also started once right away, on the next line.
                actionButton.setOnClickListener(v -> new MainCallback(activity, 0).invoke(apk));
                closeButton.setText("关闭");
                new MainCallback(activity, 0).invoke(apk);
            });
        }, "apk-download");
    }

    /**
     * Loads the user's feedback and its replies into list (the 问题反馈 dialog), newest first, from
     * AppServices on a daemon thread; a failure is shown in the list with a hint to refresh.
     */
    public void loadFeedback(LinearLayout list) {
        // The old rows are removed and a loading line shown until the fetch thread returns.
        list.removeAllViews();
        TextView loading = createTextView("正在加载…", 12.5f, secondaryTextColor, false);
        loading.setPadding(0, dpToPx(10), 0, dpToPx(10));
        list.addView(loading);
        Context appContext = getApplicationContext();
        startDaemon(() -> {
            List<FeedbackItem> items = null;
            String error = null;
            try {
                items = AppServices.INSTANCE.fetchFeedbacks(appContext);
            } catch (Exception e) {
                // An IOException or an exception with a blank message shows the network text;
                // otherwise the exception's own message is shown.
                error = e instanceof IOException || e.getMessage() == null || e.getMessage().trim().isEmpty()
                        ? "网络连接失败" : e.getMessage();
            }
            // Copied into locals that never change again, so the lambda below can capture them.
            List<FeedbackItem> loaded = items;
            String failure = error;
            runOnUiThread(() -> showFeedbackRows(list, loaded, failure));
        }, "feedback-list");
    }

    private void showFeedbackRows(LinearLayout list, List<FeedbackItem> items, String error) {
        // The fetch may finish after the activity has closed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        list.removeAllViews();
        // A failure or an empty list gives a single text line in place of rows.
        if (error != null || items.isEmpty()) {
            TextView empty = createTextView(error != null ? "加载失败：" + error + "\n点下方「刷新」再试一次"
                    : "还没有反馈。遇到问题点「写一条新的」告诉我们", 12.5f, secondaryTextColor, false);
            empty.setLineSpacing(dpToPx(3), 1.0f);
            empty.setPadding(0, dpToPx(10), 0, dpToPx(10));
            list.addView(empty);
            return;
        }
        for (FeedbackItem item : items) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setBackground(makeRoundedBox(Color.WHITE, 14, -1643017));
            row.setPadding(dpToPx(12), dpToPx(11), dpToPx(12), dpToPx(11));
            TextView message = createTextView(item.message, 13.0f, primaryTextColor, false);
            message.setLineSpacing(dpToPx(2), 1.0f);
            // Long feedback is cut at five lines with an ellipsis.
            message.setMaxLines(5);
            message.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(message);
            TextView created = createTextView(item.created, 11.0f, secondaryTextColor, false);
            created.setPadding(0, dpToPx(6), 0, 0);
            row.addView(created);
            // A reply that is only whitespace counts as no reply and shows the waiting label.
            boolean replied = item.reply != null && !item.reply.trim().isEmpty();
            TextView reply = createTextView(replied ? "作者回复：" + item.reply.trim() : "等待回复", replied ? 12.5f : 11.0f,
                    replied ? highlightColor : secondaryTextColor, false);
            reply.setLineSpacing(dpToPx(2), 1.0f);
            if (replied) {
                reply.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
                reply.setBackground(makeRoundedBox(0x142E7CF6, 10, null));
            } else {
                reply.setPadding(0, dpToPx(6), 0, 0);
            }
            LinearLayout.LayoutParams replyParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            replyParams.topMargin = replied ? dpToPx(8) : 0;
            row.addView(reply, replyParams);
            // The reply time is shown only with a non-blank reply and a non-blank time.
            if (replied && item.repliedAt != null && !item.repliedAt.trim().isEmpty()) {
                TextView repliedAt = createTextView(item.repliedAt + " 回复", 11.0f, secondaryTextColor, false);
                repliedAt.setPadding(0, dpToPx(4), 0, 0);
                row.addView(repliedAt);
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // The 8 dp gap goes only between rows, not above the first.
            if (list.getChildCount() > 0) {
                rowParams.topMargin = dpToPx(8);
            }
            list.addView(row, rowParams);
        }
    }

}
