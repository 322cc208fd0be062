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
                } catch (Throwable error) {
                    result = ResultKt.createFailure(error);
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
                Unit unit = Unit.INSTANCE;
                this.dialog.dismiss();
                Object result;
                try {
                    // The data URI is "package:" followed by the app's package name, taken from
                    // the panel's context.
                    owner.activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + owner.getContext().getPackageName())));
                    result = unit;
                } catch (Throwable error) {
                    result = ResultKt.createFailure(error);
                }
                if (!(result instanceof Result.Failure)) {
                    return unit;
                }
                owner.showUndoBar("请到系统设置的闹钟和提醒中允许本应用", null);
                return unit;
            }
            default:
                dialog.dismiss();
                Pair sheet = owner.createSheetDialog("界面风格", "palette");
                Dialog sheetDialog = (Dialog) sheet.getFirst();
                LinearLayout content = (LinearLayout) sheet.getSecond();
                ViewGroup newRow = owner.newRow();
                // Two cards, keyed "blue" and "paper", share one row with equal weight 1 and zero
                // base width; only the first gets an 8 dp right margin, which forms the gap
                // between them.
                LinearLayout blueCard = ClipboardPanel.buildThemeCard(owner, sheetDialog, "blue", "蓝 · 清爽", "白底一个蓝，利落");
                LinearLayout.LayoutParams blueCardParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                blueCardParams.rightMargin = owner.dp(8);
                newRow.addView(blueCard, blueCardParams);
                LinearLayout paperCard = ClipboardPanel.buildThemeCard(owner, sheetDialog, "paper", "纸 · 温和", "米白底近黑按钮");
                LinearLayout.LayoutParams paperCardParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                newRow.addView(paperCard, paperCardParams);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
                rowLp.topMargin = owner.dp(14);
                content.addView(newRow, rowLp);
                TextView hint = ClipboardPanel.createTextView(owner, "换风格只重建这一页，停在原处，待办数据不受影响。", 10.5f, owner.hintColor, 0, 24);
                LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-1, -2);
                hintLp.topMargin = owner.dp(12);
                content.addView(hint, hintLp);
                // Window background and width are set after show(). Width is 88% of the screen's
                // pixel width truncated to int, so 1080 px gives 950, and the height wraps the
                // content.
                sheetDialog.show();
                Window window = sheetDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
                Window resizedWindow = sheetDialog.getWindow();
                if (resizedWindow != null) {
                    resizedWindow.setLayout((int) (owner.getResources().getDisplayMetrics().widthPixels * 0.88f), -2);
                }
                return Unit.INSTANCE;
        }
    }
}
