package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.actions.ActionClickListener;
import app.state.ValueCache;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

public final class ReminderDialogListener implements View.OnClickListener {
    public final Function0 valueSupplier;
    public final Function0 enabledSupplier;
    public final ValueCache store;
    public final Function2 onPick;
    public final LinearLayout root;
    public final Ref.BooleanRef settings;
    public final ParseResult config;
    public final ClipboardPanel host;
    public final Function0 reminderSupplier;
    public final Function0 offsetSupplier;
    public final Function0 timeSupplier;
    public final Function0 repeatSupplier;
    public final TextView title;
    public final Function1 onChange;
    public final UserTodo target;
    public final long timestamp;
    public final boolean flagA;
    public final boolean flagB;
    public final Function1 onConfirm;
    public final Function1 onCancel;

    public ReminderDialogListener(LinearLayout root, Ref.BooleanRef settings, ParseResult config,
                           ClipboardPanel host, Function0 valueSupplier, Function0 enabledSupplier,
                           Function0 reminderSupplier, Function0 offsetSupplier, Function0 timeSupplier,
                           Function0 repeatSupplier, ValueCache store, TextView title,
                           Function1 onChange, Function2 onPick, UserTodo target,
                           long timestamp, boolean flagA, boolean flagB,
                           Function1 onConfirm, Function1 onCancel) {
        super();
        this.host = host;
        this.valueSupplier = valueSupplier;
        this.enabledSupplier = enabledSupplier;
        this.store = store;
        this.onPick = onPick;
        this.root = root;
        this.settings = settings;
        this.config = config;
        this.reminderSupplier = reminderSupplier;
        this.offsetSupplier = offsetSupplier;
        this.timeSupplier = timeSupplier;
        this.repeatSupplier = repeatSupplier;
        this.title = title;
        this.onChange = onChange;
        this.target = target;
        this.timestamp = timestamp;
        this.flagA = flagA;
        this.flagB = flagB;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    /** 弹出“提前多久提醒”对话框。 */
    @Override
    public final void onClick(final View view) {
        // The current lead time in minutes; it seeds all three pickers and is also what the
        // no-reminder button passes on unchanged.
        int intValue = ((Number) this.valueSupplier.invoke()).intValue();
        this.enabledSupplier.invoke();
        ClipboardPanel host = this.host;
        final Function0 snapshot = this.valueSupplier;
        final Function0 enabledSnapshot = this.enabledSupplier;
        final ValueCache storeSnapshot = this.store;
        final Function2 onPickSnapshot = this.onPick;
        final LinearLayout rootSnapshot = this.root;
        final Ref.BooleanRef settingsSnapshot = this.settings;
        final ParseResult configSnapshot = this.config;
        final Function0 reminderSnapshot = this.reminderSupplier;
        final Function0 offsetSnapshot = this.offsetSupplier;
        final Function0 timeSnapshot = this.timeSupplier;
        final Function0 repeatSnapshot = this.repeatSupplier;
        final TextView titleSnapshot = this.title;
        final Function1 onChangeSnapshot = this.onChange;

        final UserTodo targetSnapshot = this.target;
        final long timestampSnapshot = this.timestamp;
        final boolean flagASnapshot = this.flagA;
        final boolean flagBSnapshot = this.flagB;
        final Function1 onConfirmSnapshot = this.onConfirm;
        final Function1 onCancelSnapshot = this.onCancel;
        // Stays null when there is no store, which also leaves out the follow-settings chip
        // further down.
        FollowDefaultsListener leadTimeReminder = null;
        if (this.store != null) {
            // Both action constructors take the twenty captured values in one shared order that
            // differs from this class's: store and onPick come first, and valueSupplier and
            // enabledSupplier follow repeatSupplier.
            leadTimeReminder = new FollowDefaultsListener(
                    storeSnapshot, onPickSnapshot, rootSnapshot, settingsSnapshot,
                    configSnapshot, host, reminderSnapshot, offsetSnapshot, timeSnapshot,
                    repeatSnapshot, snapshot, enabledSnapshot, titleSnapshot, onChangeSnapshot,
                    targetSnapshot, timestampSnapshot, flagASnapshot, flagBSnapshot,
                    onConfirmSnapshot, onCancelSnapshot
            );
        }
        final ApplyRefreshAction refreshAction = new ApplyRefreshAction(
                storeSnapshot, onPickSnapshot, rootSnapshot, settingsSnapshot,
                configSnapshot, host, reminderSnapshot, offsetSnapshot, timeSnapshot,
                repeatSnapshot, snapshot, enabledSnapshot, titleSnapshot, onChangeSnapshot,
                targetSnapshot, timestampSnapshot, flagASnapshot, flagBSnapshot,
                onConfirmSnapshot, onCancelSnapshot
        );
        // The returned pair holds the dialog and the container that every row below is added to.
        Pair<Dialog, LinearLayout> pair = host.createSheetDialog("提前多久提醒", "bell");
        Dialog dialog = pair.getFirst();
        ViewGroup shell = pair.getSecond();
        // Starts empty and is filled once the pickers hold their initial values.
        TextView preview = ClipboardPanel.createTextView(host, "", 17.0f, host.primaryTextColor, 0, 16);
        shell.addView(preview);

        // Each permission chip is added only while the matching capability is missing, and runs
        // DialogActionRunnable with case 0 or 1 on this same dialog.
        if (!host.canNotify()) {
            shell.addView(
                    host.makeChip("开启待办通知", false, new DialogActionRunnable(0, dialog, host)),
                    new LinearLayout.LayoutParams(-1, host.dp(48))
            );
        }

        if (!host.canScheduleExactAlarms()) {
            shell.addView(
                    host.makeChip(
                            "开启准时提醒权限",
                            false,
                            new DialogActionRunnable(1, dialog, host)
                    ),
                    new LinearLayout.LayoutParams(-1, host.dp(48))
            );
        }
        ViewGroup pickers = host.newRow();
        // Labels are zero-padded numbers equal to their index, so a picker's value is directly a
        // count of days, hours or minutes; the day picker offers 00 to 07.
        String[] items = new String[8];
        for (int i = 0; i < 8; ++i) {
            items[i] = String.format("%02d", i);
        }
        // Splits the minutes: 1530 gives day 1530/1440 = 1, hour 1530%1440/60 = 90/60 = 1 and
        // minute 1530%60 = 30. The day count is passed through RangesKt.coerceIn with 0 and 7, matching the
        // eight day labels.
        NumberPicker timeOffsetPickerListener = host.createPicker(items,
                RangesKt.coerceIn(intValue / 1440, 0, 7), false);
        String[] items2 = new String[24];
        for (int i = 0; i < 24; ++i) {
            items2[i] = String.format("%02d", i);
        }
        NumberPicker hourPicker = host.createPicker(items2, intValue % 1440 / 60, true);
        String[] items3 = new String[60];
        for (int i = 0; i < 60; ++i) {
            items3[i] = String.format("%02d", i);
        }
        NumberPicker minutePicker = host.createPicker(items3, intValue % 60, true);
        // Each picker sits beside its unit label at equal weight, and its listener is given the
        // preview and all three pickers, not only the picker it is attached to.
        for (Pair entry : (List<Pair>) ArraysKt.asList(new Pair[]{
                new Pair(timeOffsetPickerListener, "天"),
                new Pair(hourPicker, "小时"),
                new Pair(minutePicker, "分钟")})) {
            NumberPicker picker = (NumberPicker) entry.getFirst();
            pickers.addView(
                    host.pickerRow(picker, (String) entry.getSecond()),
                    new LinearLayout.LayoutParams(0, -2, 1.0f)
            );
            picker.setOnValueChangedListener(
                    new TimeOffsetPickerListener(
                            preview,
                            timeOffsetPickerListener,
                            hourPicker,
                            minutePicker
                    )
            );
        }
        shell.addView(pickers);
        ViewGroup buttons = host.newRow();
        // 不提醒 hands SheetTapAction the original intValue, not the picker values, together with
        // refreshAction and the dialog.
        TextView chip = host.makeChip(
                "不提醒",
                false,
                new SheetTapAction(refreshAction, intValue, dialog)
        );
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, host.dp(44), 1.0f);
        leftParams.rightMargin = host.dp(6);
        buttons.addView(chip, leftParams);
        // 准时提醒 uses ActionClickListener case 3 on refreshAction, while the follow-settings chip
        // below uses case 4 on leadTimeReminder.
        buttons.addView(
                host.makeChip(
                        "准时提醒",
                        false,
                        new ActionClickListener(3, refreshAction, dialog)
                ),
                new LinearLayout.LayoutParams(0, host.dp(44), 1.0f)
        );
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = host.dp(4);
        shell.addView(buttons, rowParams);
        if (leadTimeReminder != null) {
            int defaultIndex = ReminderPrefs.defaultIndex;
            Context context = host.getContext();
            // The label embeds the default lead time read from ReminderPrefs at click time, so it
            // reflects settings changed after this listener was built.
            chip = host.makeChip(
                    "跟随设置（" + ReminderPrefs.formatLeadTime(ReminderPrefs.getDefaultLeadMinutes(context)) + "）",
                    false,
                    new ActionClickListener(
                            4,
                            leadTimeReminder,
                            dialog
                    )
            );
            shell.addView(chip, new LinearLayout.LayoutParams(-1, host.dp(48)));
        }
        // Confirm receives the three pickers themselves rather than a total computed now.
        chip = host.gradientButton(
                "确定",
                new TimeSetConfirm(refreshAction, dialog, timeOffsetPickerListener, hourPicker,
                        minutePicker)
        );
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(-1, host.dp(48));
        confirmParams.topMargin = host.dp(10);
        shell.addView(chip, confirmParams);
        int defaultIndex = ReminderPrefs.defaultIndex;
        // Seeds the preview from the pickers' initial values as days*1440 + hours*60 + minutes, so
        // the 1530 example is rebuilt as 1440 + 60 + 30 = 1530 before formatting.
        int dayMinutes = timeOffsetPickerListener.getValue() * 1440;
        int totalMinutes = hourPicker.getValue() * 60 + dayMinutes;
        preview.setText(ReminderPrefs.formatLeadTime(minutePicker.getValue() + totalMinutes));

        // Shown only after every row is added, so the sheet opens complete.
        host.showDialog(dialog);
    }
}
