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
import app.ui.MainActivityAction2;
import app.ui.MainCallback;
import app.ui.OverlayAnimator;
import app.ui.RemoteConfig2;
import app.ui.SwitchCheckListener;
import app.ui.TimetableView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public class MainActivity extends Activity {
    /** Title and body text colour; every dialog title and settings label uses it. */
    public static final int accentColor = -15326406;
    /** The blue of buttons, selected options and links. */
    public static final int highlightColor = -13730826;
    /** Secondary text under a title. */
    public static final int alertColor = -8022613;
    public static final int DEFAULT_PAGE = 0;
    public static int staticFlag;
    /** Carrier services offered by the campus gateway; the first is the school's own. */
    public static final List ispCodes = Arrays.asList("学校互联网服务", "中国移动", "中国电信", "中国联通");
    public static final String[] ispLabels = {"校园网", "移动", "电信", "联通"};

    public FrameLayout rootFrame;
    public FrameLayout pageFrame;
    public BottomTabBar tabBar;
    public ScrollView pageConnect;
    public ClipboardPanel pageTodo;
    public ScrollView pageSettings;
    public TimetableView pageCourse;
    public int currentPage = -1;
    /** The toast label that is showing, if any. */
    public TextView accentView;
    /** The dialog that is showing (announcement, update prompt, feedback list). */
    public Dialog currentDialog;
    public boolean dirty;
    public TextView settingsCheckPill;
    public TextView settingsCheckSummary;
    public TextView updateRowValue;
    public TextView todoLeadValue;
    public ConstraintNetworkCallback networkCallback;

    // ---- lifecycle ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CampusHelper.prefs = getApplicationContext().getSharedPreferences("yzu_server", 0);
        RemoteConfig2.INSTANCE.init(getApplicationContext());
        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        rootFrame = new FrameLayout(this);
        rootFrame.addView(new GradientDecorView(this), new FrameLayout.LayoutParams(-1, -1));
        pageFrame = new FrameLayout(this);
        rootFrame.addView(pageFrame, new FrameLayout.LayoutParams(-1, -1));
        createPages();
        tabBar = new BottomTabBar(this);
        tabBar.setOnTabClick(new MainCallback(this, 2));
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        barParams.bottomMargin = dpToPx(16);
        rootFrame.addView(tabBar, barParams);
        setContentView(rootFrame);
        applyCourseVisibility();
        showPage(getIntent().getBooleanExtra("open_todo", false) ? 1 : DEFAULT_PAGE, false);
        if (!getSharedPreferences("yzu_privacy", 0).getBoolean("accepted_v2", false)) {
            rootFrame.post(new DelayedLogin(this, 9));
        } else {
            startBackgroundWork();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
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
            cm.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(1).build(), networkCallback);
        } catch (Throwable ignored) {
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
            networkCallback = null;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
        refreshUpdateState();
        checkSettings(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            refreshUi();
            checkSettings(false);
        }
    }

    /** Builds the four pages into the page frame, in page order. */
    private void createPages() {
        pageConnect = buildConnectPage();
        pageTodo = new ClipboardPanel(this);
        pageSettings = buildSettingsPage();
        pageCourse = new TimetableView(this);
        for (View page : pageViews()) {
            pageFrame.addView(page, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    public SharedPreferences getPrefs() {
        return getSharedPreferences("settings", 0);
    }

    /**
     * Starts what the app does in the background once consent is given: the remote config, the
     * announcement, the update check, the first-run permission prompt and the login work.
     */
    public void startBackgroundWork() {
        startBackendWork();
        startLoginWork();
        rootFrame.postDelayed(new DelayedLogin(this, 8), 1200L);
    }

    // ---- pages and navigation ----

    private static int tabForPage(int page) {
        switch (page) {
            case 3: return 1;
            case 1: return 2;
            case 2: return 3;
            default: return 0;
        }
    }

    /** Shows one page, hiding the others, and moves the tab bar's pill to it. */
    public void showPage(int page, boolean animate) {
        if (page == 3 && !getSharedPreferences("course_feature", 0).getBoolean("enabled", true)) {
            page = 0;
        }
        boolean changed = page != currentPage;
        currentPage = page;
        View[] pages = pageViews();
        for (int i = 0; i < pages.length; i++) {
            View v = pages[i];
            if (v == null) continue;
            if (i == page) {
                v.setVisibility(View.VISIBLE);
                if (changed && animate) {
                    v.setAlpha(0.0f);
                    v.animate().alpha(1.0f).setDuration(160L).start();
                }
            } else {
                v.setVisibility(View.GONE);
            }
        }
        updateNavRail(animate);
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
        boolean enabled = getSharedPreferences("course_feature", 0).getBoolean("enabled", true);
        if (tabBar != null) {
            tabBar.setCourseVisible(enabled);
        }
    }

    /** Rebuilds the pages after a setting that changes their content (the reminder lead). */
    public static void reloadContent(MainActivity activity) {
        activity.refreshUi();
    }

    /** Refreshes every part of the screen that shows stored state. */
    public void refreshUi() {
        refreshStatus();
        refreshTodoLead();
    }

    // ---- settings page ----

    private ScrollView buildSettingsPage() {
        ScrollView scroll = new ScrollView(this);
        scroll.setClipToPadding(false);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(dpToPx(18), dpToPx(44), dpToPx(18), dpToPx(110));
        scroll.addView(page, new FrameLayout.LayoutParams(-1, -2));
        page.addView(createTextView("我的", 26.0f, accentColor, true));

        LinearLayout check = settingsCard(page, "设置检查");
        LinearLayout checkRow = new LinearLayout(this);
        checkRow.setGravity(Gravity.CENTER_VERTICAL);
        settingsCheckSummary = createTextView("正在检查权限与后台配置…", 12.5f, alertColor, false);
        checkRow.addView(settingsCheckSummary, new LinearLayout.LayoutParams(0, -2, 1.0f));
        settingsCheckPill = createTextView("检查中", 11.5f, accentColor, true);
        settingsCheckPill.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
        settingsCheckPill.setBackground(makeRoundedBox(0x1A2E7CF6, 99, null));
        checkRow.addView(settingsCheckPill);
        checkRow.setOnClickListener(v -> checkSettings(true));
        check.addView(checkRow);

        LinearLayout net = settingsCard(page, "校园网");
        addSwitchRow(net, "掉线提醒", getSharedPreferences("alerts", 0).getBoolean("enabled", true), new SwitchCheckListener(0, this));
        addActionRow(net, "后台自动恢复", null, new AccountClearAction(this, 17));
        addActionRow(net, "设备数已满怎么办", null, new AccountClearAction(this, 13));
        addActionRow(net, "清除本机账号", null, new MainActivityAction2(this, 2));

        LinearLayout feature = settingsCard(page, "功能");
        addSwitchRow(feature, "课表", getSharedPreferences("course_feature", 0).getBoolean("enabled", true), new SwitchCheckListener(1, this));
        todoLeadValue = addActionRow(feature, "待办默认提前提醒", "", new AccountClearAction(this, 26));
        addActionRow(feature, "桌面小组件", null, new AccountClearAction(this, 18));
        addActionRow(feature, "小组件样式", null, new MainActivityAction2(this, 3));

        LinearLayout about = settingsCard(page, "帮助与关于");
        addActionRow(about, "使用教程", null, new AccountClearAction(this, 29));
        addActionRow(about, "问题反馈", null, new AccountClearAction(this, 28));
        updateRowValue = addActionRow(about, "检查更新", "", new MainActivityAction2(this, 1));
        addActionRow(about, "诊断信息", null, new AccountClearAction(this, 4));
        return scroll;
    }

    private LinearLayout settingsCard(LinearLayout page, String title) {
        TextView header = createTextView(title, 12.5f, alertColor, true);
        header.setPadding(dpToPx(6), dpToPx(18), 0, dpToPx(6));
        page.addView(header);
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(makeRoundedBox(-436207617, 20, 0x1A16233A));
        card.setPadding(dpToPx(14), dpToPx(4), dpToPx(14), dpToPx(4));
        page.addView(card, new LinearLayout.LayoutParams(-1, -2));
        return card;
    }

    private LinearLayout settingsRow(LinearLayout card, String label) {
        if (card.getChildCount() > 0) {
            card.addView(createDivider2());
        }
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dpToPx(50));
        row.addView(createTextView(label, 14.5f, accentColor, false), new LinearLayout.LayoutParams(0, -2, 1.0f));
        card.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    private void addSwitchRow(LinearLayout card, String label, boolean checked, android.widget.CompoundButton.OnCheckedChangeListener listener) {
        Switch toggle = createSwitch(checked);
        toggle.setOnCheckedChangeListener(listener);
        settingsRow(card, label).addView(toggle);
    }

    /** A row that runs action when tapped; the returned label shows value text (null for none). */
    private TextView addActionRow(LinearLayout card, String label, String value, Function0<?> action) {
        LinearLayout row = settingsRow(card, label);
        TextView valueView = createTextView(value == null ? "›" : value, 12.5f, alertColor, false);
        row.addView(valueView);
        row.setClickable(true);
        row.setOnClickListener(v -> action.invoke());
        return valueView;
    }

    /** Shows the default lead of todo reminders in its settings row. */
    public void refreshTodoLead() {
        if (todoLeadValue == null) return;
        int lead = getSharedPreferences("todo_reminders", 0).getInt("default_lead_min", 10);
        todoLeadValue.setText(lead == 0 ? "准时" : formatMinutes(lead));
    }

    static String formatMinutes(int minutes) {
        int days = minutes / 1440, hours = minutes % 1440 / 60, mins = minutes % 60;
        StringBuilder sb = new StringBuilder("提前 ");
        if (days > 0) sb.append(days).append(" 天 ");
        if (hours > 0) sb.append(hours).append(" 小时 ");
        if (mins > 0) sb.append(mins).append(" 分钟");
        return sb.toString().trim();
    }

    // ---- permissions and system settings ----

    public boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            return checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33 && !hasNotificationPermission()) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
        }
    }

    public void openAppSettings() {
        try {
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
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public TextView createTextView(String text, float sizeSp, int color, boolean bold) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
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
    public View createDivider2() {
        View divider = new View(this);
        divider.setBackgroundColor(437528646);
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, Math.max(1, dpToPx(1) / 2)));
        return divider;
    }

    /** A rounded rectangle of one colour, with a 1 dp stroke when strokeColor is given. */
    public Drawable makeRoundedBox(int color, int radiusDp, Integer strokeColor) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(color);
        box.setCornerRadius(dpToPx(radiusDp));
        if (strokeColor != null) {
            box.setStroke(Math.max(1, dpToPx(1)), strokeColor);
        }
        return box;
    }

    /** Styles a chip or preset tab as selected (filled blue) or not (plain). */
    public void styleTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? -1 : -14272945);
        tab.setBackground(selected ? makeRoundedBox(highlightColor, 99, null) : makeRoundedBox(-1, 99, 0x2216233A));
    }

    public static void setChipSelected(MainActivity activity, TextView chip, boolean selected) {
        activity.styleTab(chip, selected);
    }

    /**
     * Shows a short message over the screen: a rounded label that fades in above the tab bar and
     * out again (OverlayAnimator 1 and 2). A newer message replaces the one that is showing.
     */
    public void showToast(String message) {
        if (isFinishing() || rootFrame == null) {
            return;
        }
        if (accentView != null) {
            rootFrame.removeView(accentView);
            accentView = null;
        }
        TextView label = createTextView(message, 13.5f, -1, false);
        label.setGravity(Gravity.CENTER);
        label.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        label.setBackground(makeRoundedBox(-434096326, 18, null));
        label.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dpToPx(64));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dpToPx(92);
        label.setAlpha(0.0f);
        rootFrame.addView(label, params);
        accentView = label;
        label.post(new OverlayAnimator(label, this, 1));
    }

    /**
     * A sheet that slides up from the bottom: a title, a subtitle, the content and up to two
     * buttons. The close button runs closeAction (if any) after dismissing; the action button, shown
     * only with actionText, runs action the same way.
     */
    public static Dialog createBottomSheet(MainActivity activity, String title, String subtitle, View content,
                                           String closeText, Function0<?> closeAction, String actionText, Function0<?> action) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x66000000);
        overlay.setOnClickListener(new DismissClickListener(dialog, 2));
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(-328708);
        float r = activity.dpToPx(26);
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        sheet.setBackground(bg);
        sheet.setPadding(activity.dpToPx(20), activity.dpToPx(18), activity.dpToPx(20), activity.dpToPx(20));
        sheet.addView(activity.createTextView(title, 18.0f, accentColor, true));
        if (subtitle != null) {
            TextView sub = activity.createTextView(subtitle, 12.0f, alertColor, false);
            sub.setPadding(0, activity.dpToPx(6), 0, activity.dpToPx(12));
            sheet.addView(sub);
        }
        ScrollView scroll = new ScrollView(activity);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        scroll.addView(content, new FrameLayout.LayoutParams(-1, -2));
        int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.62f);
        sheet.addView(scroll, new LinearLayout.LayoutParams(-1, -2, 1.0f));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setPadding(0, activity.dpToPx(14), 0, 0);
        if (actionText != null) {
            TextView actionButton = sheetButton(activity, actionText, false);
            actionButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (action != null) action.invoke();
            });
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, activity.dpToPx(46), 1.0f);
            p.rightMargin = activity.dpToPx(10);
            buttons.addView(actionButton, p);
        }
        TextView closeButton = sheetButton(activity, closeText == null ? "知道了" : closeText, true);
        closeButton.setOnClickListener(v -> {
            if (closeAction != null) {
                closeAction.invoke();
            } else {
                dialog.dismiss();
            }
        });
        buttons.addView(closeButton, new LinearLayout.LayoutParams(0, activity.dpToPx(46), 1.0f));
        sheet.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        overlay.addView(sheet, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        dialog.setContentView(overlay);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(-1, -1);
        }
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (scroll.getHeight() > maxHeight) {
                scroll.getLayoutParams().height = maxHeight;
                scroll.requestLayout();
            }
        });
        dialog.show();
        sheet.setTranslationY(activity.dpToPx(60));
        sheet.setAlpha(0.0f);
        sheet.animate().translationY(0.0f).alpha(1.0f).setDuration(200L).start();
        return dialog;
    }

    private static TextView sheetButton(MainActivity activity, String text, boolean primary) {
        TextView button = activity.createTextView(text, 14.5f, primary ? -1 : accentColor, true);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setBackground(primary ? activity.makeRoundedBox(highlightColor, 16, null)
                : activity.makeRoundedBox(-1, 16, 0x2216233A));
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
        card.setBackground(selected ? activity.makeRoundedBox(0x142E7CF6, 18, highlightColor)
                : activity.makeRoundedBox(-1, 18, 0x2216233A));
        LinearLayout head = new LinearLayout(activity);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.addView(activity.createTextView((selected ? "● " : "○ ") + title, 14.5f, selected ? highlightColor : accentColor, true));
        if (badge != null) {
            TextView badgeView = activity.createTextView(badge, 10.5f, -7650029, true);
            badgeView.setPadding(activity.dpToPx(8), activity.dpToPx(2), activity.dpToPx(8), activity.dpToPx(2));
            badgeView.setBackground(activity.makeRoundedBox(0x22F0A32B, 99, null));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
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
            warn.setOnClickListener(v -> {
                if (warningAction != null) warningAction.invoke();
            });
            card.addView(warn);
        }
        card.setClickable(true);
        card.setOnClickListener(new AutoModeClickListener(activity, ecoCard, sheetRef));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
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
        head.addView(activity.createTextView(title, 14.0f, accentColor, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView arrow = activity.createTextView("⌄", 14.0f, alertColor, true);
        arrow.setRotation(expanded ? 180.0f : 0.0f);
        head.addView(arrow);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) text.append('\n');
            text.append(i + 1).append(". ").append(lines.get(i));
        }
        TextView body = activity.createTextView(text.toString(), 12.5f, -11640968, false);
        body.setLineSpacing(activity.dpToPx(4), 1.0f);
        body.setPadding(0, 0, 0, activity.dpToPx(8));
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
        head.setClickable(true);
        head.setOnClickListener(new ActionClickListener5(5, body, arrow));
        if (parent.getChildCount() > 0) {
            parent.addView(activity.createDivider2());
        }
        parent.addView(head, new LinearLayout.LayoutParams(-1, -2));
        parent.addView(body, new LinearLayout.LayoutParams(-1, -2));
    }

    public static NumberPicker createNumberPicker(MainActivity activity, String[] values, int value, boolean wrap) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(Math.max(0, Math.min(value, values.length - 1)));
        picker.setWrapSelectorWheel(wrap);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** A picker with its unit ("天", "时", "分") to the right of it. */
    public static LinearLayout createPickerRow(MainActivity activity, NumberPicker picker, String unit) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        row.addView(picker, new LinearLayout.LayoutParams(-2, -1));
        TextView unitView = activity.createTextView(unit, 13.0f, alertColor, true);
        unitView.setPadding(activity.dpToPx(2), 0, 0, 0);
        row.addView(unitView);
        return row;
    }

    /**
     * The reminder-lead preview: the main label reads the span the three pickers give ("准时" for
     * zero), the side label the same span in minutes.
     */
    public static void updateReminderText(TextView main, TextView side, NumberPicker days, NumberPicker hours, NumberPicker minutes) {
        int total = days.getValue() * 1440 + hours.getValue() * 60 + minutes.getValue();
        total = Math.min(total, 10080);
        main.setText(total == 0 ? "准时提醒" : formatMinutes(total));
        side.setText(total == 0 ? "到点提醒" : "共 " + total + " 分钟");
    }

    public static String formatTimestamp(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    // ==== campus-network login: connect page, status, account, diagnostics ====

    // ==== timetable ====

    /**
     * The SSO screen (MainCallback 1, request 1001) returns the session cookie of the identity it
     * signed in for; the course page syncs its timetable with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001) {
            return;
        }
        String cookie = data != null ? data.getStringExtra("cookie") : null;
        if (resultCode == RESULT_OK && cookie != null && !cookie.trim().isEmpty()) {
            if (pageCourse != null) {
                showPage(3, false);
                pageCourse.startSync(cookie);
            }
        } else {
            showToast("没有完成登录，课表没有更新");
        }
    }

    /** Counts a visit of the course page in the usage statistics (AccountClearAction 21). */
    public void trackCourseView() {
        CampusHelper.reportFeatureUsage(this, "course_view");
    }

    // ==== todos ====

    // ==== app backend: announcement, update, feedback ====

}
