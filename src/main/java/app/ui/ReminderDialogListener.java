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
    public final Function0 getLead;
    public final Function0 getMuted;
    public final ValueCache store;
    public final Function2 setReminder;
    public final LinearLayout card;
    public final Ref.BooleanRef touched;
    public final ParseResult parse;
    public final ClipboardPanel host;
    public final Function0 getDue;
    public final Function0 getEnd;
    public final Function0 getPlace;
    public final Function0 getPrep;
    public final TextView label;
    public final Function1 setDue;
    public final UserTodo todo;
    public final long now;
    public final boolean dateOnly;
    public final boolean fromClipboard;
    public final Function1 setPlace;
    public final Function1 setPrep;

    public ReminderDialogListener(LinearLayout card, Ref.BooleanRef touched, ParseResult parse,
                           ClipboardPanel host, Function0 getLead, Function0 getMuted,
                           Function0 getDue, Function0 getEnd, Function0 getPlace,
                           Function0 getPrep, ValueCache store, TextView label,
                           Function1 setDue, Function2 setReminder, UserTodo todo,
                           long now, boolean dateOnly, boolean fromClipboard,
                           Function1 setPlace, Function1 setPrep) {
        super();
        this.host = host;
        this.getLead = getLead;
        this.getMuted = getMuted;
        this.store = store;
        this.setReminder = setReminder;
        this.card = card;
        this.touched = touched;
        this.parse = parse;
        this.getDue = getDue;
        this.getEnd = getEnd;
        this.getPlace = getPlace;
        this.getPrep = getPrep;
        this.label = label;
        this.setDue = setDue;
        this.todo = todo;
        this.now = now;
        this.dateOnly = dateOnly;
        this.fromClipboard = fromClipboard;
        this.setPlace = setPlace;
        this.setPrep = setPrep;
    }

    /** 弹出“提前多久提醒”对话框。 */
    @Override
    public final void onClick(final View view) {
        // The current lead time in minutes; it seeds all three pickers and is also what the
        // no-reminder button passes on unchanged.
        int leadMinutes = ((Number) this.getLead.invoke()).intValue();
        this.getMuted.invoke();

        // Stays null when there is no store, which also leaves out the follow-settings chip
        // further down.
        FollowDefaultsListener leadTimeReminder = null;
        if (this.store != null) {
            // Both action constructors take the twenty captured values in one shared order that
            // differs from this class's: store and setReminder come first, and getLead and
            // getMuted follow getPrep.
            leadTimeReminder = new FollowDefaultsListener(
                    store, setReminder, card, touched,
                    parse, host, getDue, getEnd, getPlace,
                    getPrep, getLead, getMuted, label, setDue,
                    todo, now, dateOnly, fromClipboard,
                    setPlace, setPrep
            );
        }
        final ApplyRefreshAction refreshAction = new ApplyRefreshAction(
                store, setReminder, card, touched,
                parse, host, getDue, getEnd, getPlace,
                getPrep, getLead, getMuted, label, setDue,
                todo, now, dateOnly, fromClipboard,
                setPlace, setPrep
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
        String[] dayLabels = new String[8];
        for (int i = 0; i < 8; ++i) {
            dayLabels[i] = String.format("%02d", i);
        }
        // Splits the minutes: 1530 gives day 1530/1440 = 1, hour 1530%1440/60 = 90/60 = 1 and
        // minute 1530%60 = 30. The day count is passed through RangesKt.coerceIn with 0 and 7, matching the
        // eight day labels.
        NumberPicker dayPicker = host.createPicker(dayLabels,
                RangesKt.coerceIn(leadMinutes / 1440, 0, 7), false);
        String[] hourLabels = new String[24];
        for (int i = 0; i < 24; ++i) {
            hourLabels[i] = String.format("%02d", i);
        }
        NumberPicker hourPicker = host.createPicker(hourLabels, leadMinutes % 1440 / 60, true);
        String[] minuteLabels = new String[60];
        for (int i = 0; i < 60; ++i) {
            minuteLabels[i] = String.format("%02d", i);
        }
        NumberPicker minutePicker = host.createPicker(minuteLabels, leadMinutes % 60, true);
        // Each picker sits beside its unit label at equal weight, and its listener is given the
        // preview and all three pickers, not only the picker it is attached to.
        for (Pair entry : (List<Pair>) ArraysKt.asList(new Pair[]{
                new Pair(dayPicker, "天"),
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
                            dayPicker,
                            hourPicker,
                            minutePicker
                    )
            );
        }
        shell.addView(pickers);
        ViewGroup buttons = host.newRow();
        // 不提醒 hands SheetTapAction the original leadMinutes, not the picker values, together with
        // refreshAction and the dialog.
        TextView chip = host.makeChip(
                "不提醒",
                false,
                new SheetTapAction(refreshAction, leadMinutes, dialog)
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
                new TimeSetConfirm(refreshAction, dialog, dayPicker, hourPicker,
                        minutePicker)
        );
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(-1, host.dp(48));
        confirmParams.topMargin = host.dp(10);
        shell.addView(chip, confirmParams);
        // Seeds the preview from the pickers' initial values as days*1440 + hours*60 + minutes, so
        // the 1530 example is rebuilt as 1440 + 60 + 30 = 1530 before formatting.
        int dayMinutes = dayPicker.getValue() * 1440;
        int totalMinutes = hourPicker.getValue() * 60 + dayMinutes;
        preview.setText(ReminderPrefs.formatLeadTime(minutePicker.getValue() + totalMinutes));

        // Shown only after every row is added, so the sheet opens complete.
        host.showDialog(dialog);
    }
}
