/*
 * No-argument action bound to a ClipboardPanel, where mode picks one panel operation. It returns
 * the default lead minutes as an Integer for modes 0 and the default, and Unit.INSTANCE for the rest.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * 待办面板上的各项动作：读取默认提前分钟、切换筛选、检查剪贴板、清空列表等。
 */
public final class HostActionCallback implements Function0 {

    public final int mode;
    public final ClipboardPanel host;

    public HostActionCallback(ClipboardPanel host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        ClipboardPanel panel = this.host;
        switch (mode) {
            // Mode 0 and the default branch both read ReminderPrefs.getDefaultLeadMinutes using
            // the panel's context.
            case 0: {
                Context context = panel.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                return Integer.valueOf(ReminderPrefs.getDefaultLeadMinutes(context));
            }
            // Modes 1 and 3 both set the overdue filter, and modes 2 and 4 both set done.
            case 1:
                panel.setFilter("overdue");
                return unit;
            case 2:
                panel.setFilter("done");
                return unit;
            case 3:
                panel.setFilter("overdue");
                return unit;
            case 4:
                panel.setFilter("done");
                return unit;
            case 5:
                panel.checkClipboard(true);
                return unit;
            case 6:
                // Clears and hides the list, then prunes handled entries and
                // schedules the next clipboard check, in that order.
                panel.suggestionBox.removeAllViews();
                panel.suggestionBox.setVisibility(View.GONE);
                panel.pruneHandled();
                ClipboardPanel.scheduleClipboardCheck(panel);
                return unit;
            default: {
                Context context = panel.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                return Integer.valueOf(ReminderPrefs.getDefaultLeadMinutes(context));
            }
        }
    }
}
