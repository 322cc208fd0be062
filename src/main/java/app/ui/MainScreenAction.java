/*
 * Runs one of several MainActivity UI actions, chosen by an integer code fixed at construction,
 * and always returns the unit value so it fits the Function0 interface. The codes cover opening Wi-Fi
 * settings, a manual update check on a background thread, two modal dialogs (clearing the stored
 * account and choosing the home-screen widget style), checking and submitting typed campus network
 * credentials, a connection check and a notification permission request. All state it reads or
 * writes lives on the activity, so each run sees the activity's fields at call time, not at
 * construction.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.Result;
import kotlin.Unit;
import kotlin.Triple;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import util.Strings;

import java.util.List;

public final class MainScreenAction implements Function0 {
    /**
     * Selects the branch in invoke. Codes 0 to 6 each do something different, while 7 and any other
     * value both request notification permission.
     */
    public final int action;
    public final MainActivity activity;

    public MainScreenAction(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Passed to startCampusLogin as true only when no credentials were stored before, which marks a
        // first-time setup rather than an account change.
        boolean freshSetup = true;
        switch (this.action) {
            case 0:
                activity.openWifiSettings();
                break;
            case 1:
                // This flag blocks a second check from running at the same time; a repeated tap
                // while it is set only shows an "already checking" toast.
                if (activity.updateCheckRunning) {
                    activity.showToast("正在检查更新…");
                } else {
                    // Both flags are set before the thread starts, so refreshUpdateState and any
                    // later tap already see the check as running; manualUpdateCheck marks this run
                    // as one the user started.
                    activity.updateCheckRunning = true;
                    activity.manualUpdateCheck = true;
                    activity.refreshUpdateState();
                    Thread thread = new Thread(new DelayedLogin(activity, 17));
                    // A daemon thread does not keep the process alive if the check is still
                    // running at exit.
                    thread.setDaemon(true);
                    thread.setName("update-check-manual");
                    thread.start();
                }
                break;
            case 2: {
                // Created before the dialog and handed, together with the dialog, to the confirm
                // button's listener, so clearing runs only after the user confirms.
                AccountClearAction clearTask = new AccountClearAction(activity, 0);
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LinearLayout dialogRoot = Strings.newLinearLayout(activity, 1);
                // Builds the dialog's rounded, bordered card. The window's own background is made
                // transparent below, so only this card is visible.
                GradientDrawable cardBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-1, -134479873});
                cardBackground.setCornerRadius((float) activity.dpToPx(24));
                cardBackground.setStroke(activity.dpToPx(1), -218103809);
                dialogRoot.setBackground(cardBackground);
                dialogRoot.setElevation((float) activity.dpToPx(20));
                TextView title = activity.createTextView("清除本机账号？", 16.5f, MainActivity.primaryTextColor, true);
                title.setGravity(17);
                title.setPadding(activity.dpToPx(20), activity.dpToPx(20), activity.dpToPx(20), activity.dpToPx(6));
                dialogRoot.addView(title, new LinearLayout.LayoutParams(-1, -2));
                TextView hint = activity.createTextView("会删除本机保存的学号、密码和加密密钥，并关闭后台自动登录。此操作无法撤销。", 12.0f, -11640968, false);
                hint.setGravity(17);
                hint.setLineSpacing((float) activity.dpToPx(2), 1.35f);
                hint.setPadding(activity.dpToPx(20), activity.dpToPx(4), activity.dpToPx(20), activity.dpToPx(18));
                dialogRoot.addView(hint, new LinearLayout.LayoutParams(-1, -2));
                View divider = activity.createDivider();
                dialogRoot.addView(divider);
                LinearLayout buttonRow = Strings.newLinearLayout(activity, 0);
                buttonRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                TextView cancel = new TextView(activity);
                cancel.setText("取消");
                cancel.setTextSize(14.0f);
                cancel.setGravity(17);
                cancel.setTextColor(-8286043);
                cancel.setPadding(activity.dpToPx(8), activity.dpToPx(14), activity.dpToPx(8), activity.dpToPx(14));
                cancel.setClickable(true);
                // Cancel only dismisses the dialog and clears nothing.
                cancel.setOnClickListener(new DismissClickListener(dialog, 2));
                buttonRow.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1.0f));
                View separator = new View(activity);
                separator.setBackgroundColor(437528646);
                // A 1 dp wide, full-height separator between the two buttons, which share the row
                // by equal weight 1.0.
                buttonRow.addView(separator, new LinearLayout.LayoutParams(activity.dpToPx(1), -1));
                TextView clearButton = new TextView(activity);
                clearButton.setText("清除账号");
                clearButton.setTextSize(14.0f);
                clearButton.setTypeface(Typeface.DEFAULT_BOLD);
                clearButton.setGravity(17);
                clearButton.setTextColor(-2540731);
                clearButton.setPadding(activity.dpToPx(8), activity.dpToPx(14), activity.dpToPx(8), activity.dpToPx(14));
                clearButton.setClickable(true);
                // The confirm button gets both the dialog and the clear task, which ties dismissal
                // and clearing to the same click.
                clearButton.setOnClickListener(new ActionClickListener5(1, dialog, clearTask));
                Strings.addWeighted(0, -2, 1.0f, buttonRow, clearButton);
                dialogRoot.addView(buttonRow);
                dialog.setContentView(dialogRoot);
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background lets the card's rounded corners show instead
                    // of the default dialog frame.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setDimAmount(0.42f);
                    window.setGravity(17);
                    int width = activity.getResources().getDisplayMetrics().widthPixels;
                    // The dialog width is 86% of the screen width, truncated by the int cast, and
                    // the height wraps the content. For example, a display 1080 px wide gives 1080
                    // × 0.86 = 928.8, so 928 px.
                    window.setLayout((int) (((float) width) * 0.86f), -2);
                }
                // The start state is set before show, so the first drawn frame is already shrunk
                // and invisible; the animation then grows the card to full size and opacity over
                // 180 ms.
                dialogRoot.setScaleX(0.94f);
                dialogRoot.setScaleY(0.94f);
                dialogRoot.setAlpha(0.0f);
                dialog.show();
                dialogRoot.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(180).setInterpolator(new DecelerateInterpolator()).start();
                break;
            }
            case 3: {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LinearLayout dialogRoot = Strings.newLinearLayout(activity, 1);
                GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-603979777, -940246785});
                background.setCornerRadius((float) activity.dpToPx(24));
                background.setStroke(activity.dpToPx(1), -218103809);
                dialogRoot.setBackground(background);
                dialogRoot.setElevation((float) activity.dpToPx(20));
                // Kept in a local because unselected option labels reuse the title colour.
                int titleColor = MainActivity.primaryTextColor;
                TextView title = activity.createTextView("小组件样式", 16.5f, titleColor, true);
                title.setGravity(17);
                title.setPadding(activity.dpToPx(20), activity.dpToPx(20), activity.dpToPx(20), activity.dpToPx(4));
                dialogRoot.addView(title, new LinearLayout.LayoutParams(-1, -2));
                TextView hint = activity.createTextView("桌面上的两个小组件统一切换配色。选「跟随系统」后，系统深浅色切换时小组件会在下次刷新（最迟 15 分钟）后跟着变。", 11.0f, -11640968, false);
                hint.setGravity(17);
                hint.setLineSpacing((float) activity.dpToPx(2), 1.3f);
                hint.setPadding(activity.dpToPx(20), activity.dpToPx(2), activity.dpToPx(20), activity.dpToPx(10));
                dialogRoot.addView(hint, new LinearLayout.LayoutParams(-1, -2));
                // Each option: style key, label, description
                Triple[] styles = new Triple[3];
                // Fallback used if the preference read returns null; the read itself also defaults
                // to "glass" when the key is absent.
                String selected = "glass";
                styles[0] = new Triple("glass", "极夜玻璃（深色）", "深蓝玻璃质感 · 任何壁纸上都醒目");
                styles[1] = new Triple("light", "晨雾玻璃（浅色）", "雾蓝白玻璃质感 · 适合浅色壁纸");
                styles[2] = new Triple("system", "跟随系统（亮暗自动）", "系统深色时极夜，浅色时晨雾");
                Iterable options = ArraysKt.asList(styles);
                // Reads the current style from the "widget" preferences file in mode 0, so the
                // matching row can be marked.
                String saved = activity.getSharedPreferences("widget", 0).getString("widget_style", "glass");
                if (saved != null) {
                    selected = saved;
                }
                int index = 0;
                // Builds one clickable row per option in array order. A divider goes before every
                // row except the first, so three options give two dividers.
                for (Object item : options) {
                    int next = index + 1;
                    // Guards the running counter against wrapping negative after int overflow;
                    // with three options it never triggers.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    Triple style = (Triple) item;
                    String key = (String) style.getFirst();
                    String label = (String) style.getSecond();
                    String description = (String) style.getThird();
                    if (index > 0) {
                        dialogRoot.addView(activity.createDivider());
                    }
                    LinearLayout row = Strings.newLinearLayout(activity, 1);
                    row.setPadding(activity.dpToPx(20), activity.dpToPx(12), activity.dpToPx(20), activity.dpToPx(12));
                    row.setClickable(true);
                    // Each row's listener gets the activity, that option's key and the dialog, so
                    // picking a row acts on its key and does not depend on the check mark.
                    row.setOnClickListener(new DialogChoiceListener(activity, key, dialog, 2));
                    // The selected option shows a "✓ " prefix and the highlight colour. If the
                    // saved value matches no key, no row is marked.
                    if (key.equals(selected)) {
                        label = Strings.concat("✓ ", label);
                    }
                    row.addView(activity.createTextView(label, 13.0f, key.equals(selected) ? MainActivity.highlightColor : titleColor, true));
                    TextView descriptionView = activity.createTextView(description, 10.5f, -8022613, false);
                    descriptionView.setPadding(0, activity.dpToPx(2), 0, 0);
                    row.addView(descriptionView);
                    dialogRoot.addView(row, new LinearLayout.LayoutParams(-1, -2));
                    index = next;
                }
                dialog.setContentView(dialogRoot);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setDimAmount(0.42f);
                    window.setGravity(17);
                    int width = activity.getResources().getDisplayMetrics().widthPixels;
                    window.setLayout((int) (((float) width) * 0.86f), -2);
                }
                dialogRoot.setScaleX(0.94f);
                dialogRoot.setScaleY(0.94f);
                dialogRoot.setAlpha(0.0f);
                dialog.show();
                dialogRoot.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(180).setInterpolator(new DecelerateInterpolator()).start();
                break;
            }
            case 4:
                activity.showNotificationPermissionSheet();
                break;
            case 5: {
                // If this input field was never set, a named "uninitialized" error is thrown
                // rather than a plain null dereference. The same check repeats before every later
                // use of an input field.
                EditText accountInput = activity.accountInput;
                if (accountInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("account");
                    throw null;
                }
                // Whitespace around the account is dropped before the check and before storing, so
                // "  123 " is saved as "123".
                String account = StringsKt.trim(accountInput.getText().toString()).toString();
                // A blank account puts an error on the field, focuses it and stops; no stored data
                // is read.
                if (StringsKt.isBlank(account)) {
                    TextView accountForError = activity.accountInput;
                    if (accountForError == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("account");
                        throw null;
                    }
                    accountForError.setError("请输入学号");
                    View accountForFocus = activity.accountInput;
                    if (accountForFocus == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("account");
                        throw null;
                    }
                    accountForFocus.requestFocus();
                    break;
                } else {
                    Object stored;
                    // Any Throwable from loading, including the uninitialized-store error, becomes
                    // a Failure value instead of propagating.
                    try {
                        LocalStore store = activity.credentialsStore;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("credentialsStore");
                            throw null;
                        }
                        stored = store.loadAccount();
                    } catch (Throwable e) {
                        stored = ResultKt.createFailure(e);
                    }
                    // A failed load is treated the same as having no stored credentials.
                    Credentials credentials = (Credentials) (stored instanceof Result.Failure ? null : stored);
                    EditText passwordInput = activity.passwordInput;
                    if (passwordInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("password");
                        throw null;
                    }
                    String password = passwordInput.getText().toString();
                    // An empty password box means "keep the saved password", but only when the
                    // stored account equals the typed one. The account is non-blank here, so a
                    // null credentials object can never match, and credentials.password is never
                    // read on null.
                    if (password.length() <= 0) {
                        if (Intrinsics.areEqual(credentials != null ? credentials.userId : null, account)) {
                            password = credentials.password;
                        } else {
                            password = "";
                        }
                    }
                    // Reached with an empty password in two cases: the box was empty and nothing
                    // could be reused, or the reused saved password is itself empty.
                    if (password.length() == 0) {
                        TextView passwordForError = activity.passwordInput;
                        if (passwordForError == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("password");
                            throw null;
                        }
                        passwordForError.setError("请输入校园网密码");
                        View passwordForFocus = activity.passwordInput;
                        if (passwordForFocus == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("password");
                            throw null;
                        }
                        passwordForFocus.requestFocus();
                        break;
                    } else {
                        List ispCodes = MainActivity.ispCodes;
                        // Picks the ISP code at the selected index. An out-of-range index gives
                        // null, which falls back to the first code in the list.
                        String isp = (String) CollectionsKt.getOrNull(ispCodes, activity.selectedIndex);
                        Credentials newCredentials = new Credentials(account, password, isp == null ? (String) CollectionsKt.first(ispCodes) : isp, 0L);
                        EditText passwordToClear = activity.passwordInput;
                        if (passwordToClear == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("password");
                            throw null;
                        }
                        // The password box is cleared only after its value has been captured in
                        // newCredentials, so the typed password does not stay on screen.
                        passwordToClear.getText().clear();
                        // The message and the fresh-setup flag depend on earlier stored
                        // credentials. With none stored, it shows the first-time wording and
                        // passes freshSetup as true; otherwise it shows the new-account wording
                        // and passes false.
                        MainActivity.startCampusLogin(activity, credentials == null ? "正在验证这组账号…" : "正在用新账号验证校园网…", newCredentials, credentials != null ? false : freshSetup, 0);
                        break;
                    }
                }
            }
            case 6:
                // Calls startCampusLogin with null credentials, so only the connection is checked and no
                // account is submitted.
                MainActivity.startCampusLogin(activity, "正在检查校园网连接…", (Credentials) null, false, 0);
                break;
            case 7:
                activity.requestNotificationPermission();
                break;
            // Unknown codes behave like code 7.
            default:
                activity.requestNotificationPermission();
                break;
        }
        // Every branch returns the same unit value; any effect of an action shows up through the
        // activity, not through this return value.
        return Unit.INSTANCE;
    }
}
