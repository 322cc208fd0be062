package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogActionRunnable implements Function0 {
    public final Dialog dialog;
    public final ClipboardPanel owner;
    public final int kind;

    public DialogActionRunnable(int kind, Dialog dialog, ClipboardPanel owner) {
        this.kind = kind;
        this.dialog = dialog;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ClipboardPanel owner = this.owner;
                Unit unit = Unit.INSTANCE;
                // Dismissal happens before the launch, so the dialog is gone even when the
                // settings screen cannot be opened.
                this.dialog.dismiss();
                Object result;
                // startActivity throws when no activity handles the intent; any Throwable is
                // caught, passed to ResultKt.createFailure, and the result is checked for Result.Failure below.
                try {
                    owner.activity.startActivity(new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", owner.getContext().getPackageName()).putExtra("android.provider.extra.CHANNEL_ID", "todo_reminders_v2"));
                    result = unit;
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                if (!(result instanceof Result.Failure)) {
                    return unit;
                }
                // Reached when result is a Result.Failure; the panel then shows a hint pointing the
                // user to system settings instead.
                owner.showUndoBar("请到系统设置中开启本应用的通知权限", null);
                return unit;
            }
            case 1: {
                ClipboardPanel owner2 = this.owner;
                Unit unit2 = Unit.INSTANCE;
                this.dialog.dismiss();
                Object result2;
                try {
                    // The data URI is "package:" followed by the app's package name, taken from
                    // the panel's context.
                    owner2.activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + owner2.getContext().getPackageName())));
                    result2 = unit2;
                } catch (Throwable th2) {
                    result2 = ResultKt.createFailure(th2);
                }
                if (!(result2 instanceof Result.Failure)) {
                    return unit2;
                }
                owner2.showUndoBar("请到系统设置的闹钟和提醒中允许本应用", null);
                return unit2;
            }
            default:
                Dialog dialog3 = this.dialog;
                ClipboardPanel owner3 = this.owner;
                dialog3.dismiss();
                Pair n = owner3.createSheetDialog("界面风格", "palette");
                Dialog dialog4 = (Dialog) n.getFirst();
                LinearLayout layout = (LinearLayout) n.getSecond();
                ViewGroup newRow = owner3.newRow();
                // Two cards, keyed "blue" and "paper", share one row with equal weight 1 and zero
                // base width; only the first gets an 8 dp right margin, which forms the gap
                // between them.
                LinearLayout buildDayCard = ClipboardPanel.buildThemeCard(owner3, dialog4, "blue", "蓝 · 清爽", "白底一个蓝，利落");
                LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                cellLp.rightMargin = owner3.dp(8);
                newRow.addView(buildDayCard, cellLp);
                LinearLayout buildDayCard2 = ClipboardPanel.buildThemeCard(owner3, dialog4, "paper", "纸 · 温和", "米白底近黑按钮");
                LinearLayout.LayoutParams cellLp2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                newRow.addView(buildDayCard2, cellLp2);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
                rowLp.topMargin = owner3.dp(14);
                layout.addView(newRow, rowLp);
                TextView createTextView = ClipboardPanel.createTextView(owner3, "换风格只重建这一页，停在原处，待办数据不受影响。", 10.5f, owner3.hintColor, 0, 24);
                LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-1, -2);
                hintLp.topMargin = owner3.dp(12);
                layout.addView(createTextView, hintLp);
                // Window background and width are set after show(). Width is 88% of the screen's
                // pixel width truncated to int, so 1080 px gives 950, and the height wraps the
                // content.
                dialog4.show();
                Window window = dialog4.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
                Window window2 = dialog4.getWindow();
                if (window2 != null) {
                    window2.setLayout((int) (owner3.getResources().getDisplayMetrics().widthPixels * 0.88f), -2);
                }
                return Unit.INSTANCE;
        }
    }
}
