/*
 * Packs every view, supplier, callback and flag a reminder card needs into one object so that a
 * single invoke() can play several roles, picked by mode. Mode 0 redraws the card through
 * ClipboardPanel.fillReminderCard, but only while its layout is still attached. Mode 1 reads a
 * String from source and opens a text-input dialog. Mode 2 reads a number from source and opens a
 * sheet with a minute picker. Any other mode clears the cache's pending value, reports the current
 * value to selection and redraws the card. Modes 1 and 2 copy the full state into a
 * SyncContinuation, so that state travels with the dialog they open.
 */
package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.dialog.ConfirmClickListener;
import app.state.ValueCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import util.Strings;

public final class FollowDefaultsListener implements Function0 {
    /**
     * Branch selector for invoke(): 0, 1, 2, or any other value for the reset path. The second and
     * third constructors fix it at 0 and 3, so only the first constructor lets a caller choose 1
     * or 2.
     */
    public final int mode;
    public final ClipboardPanel host;
    public final Function0 source;
    public final Function1 onChange;
    public final LinearLayout layout;
    public final Ref.BooleanRef settings;
    public final ParseResult prefs;
    public final Function0 supplierTwo;
    public final Function0 supplierThree;
    public final Function0 supplierFour;
    public final Function0 supplierFive;
    public final Function0 supplierSix;
    public final ValueCache cache;
    public final TextView view;
    public final Function1 onSelect;
    public final Function2 selection;
    public final UserTodo state;
    public final long timeMillis;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final Function1 onDone;

    /**
     * The three constructors store the same fields but take them in different orders. When adding
     * or moving a field, match arguments by name and type in each constructor rather than by
     * position.
     */
    public FollowDefaultsListener(int mode, long timeMillis, LinearLayout layout, TextView view, Function0 source,
            Function0 supplierTwo, Function0 supplierThree, Function0 supplierFour, Function0 supplierFive, Function0 supplierSix,
            Function1 onChange, Function1 onSelect, Function1 onDone, Function2 selection, Ref.BooleanRef settings, ValueCache cache,
            ParseResult prefs, ClipboardPanel host, UserTodo state, boolean flagOne, boolean flagTwo) {
        this.mode = mode;
        this.host = host;
        this.source = source;
        this.onChange = onChange;
        this.layout = layout;
        this.settings = settings;
        this.prefs = prefs;
        this.supplierTwo = supplierTwo;
        this.supplierThree = supplierThree;
        this.supplierFour = supplierFour;
        this.supplierFive = supplierFive;
        this.supplierSix = supplierSix;
        this.cache = cache;
        this.view = view;
        this.onSelect = onSelect;
        this.selection = selection;
        this.state = state;
        this.timeMillis = timeMillis;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.onDone = onDone;
    }

    /**
     * Fixed to mode 0, so invoke() redraws the card.
     */
    public FollowDefaultsListener(LinearLayout layout, Ref.BooleanRef settings, ParseResult prefs, ClipboardPanel host,
            Function0 source, Function0 supplierTwo, Function0 supplierThree, Function0 supplierFour, Function0 supplierFive,
            Function0 supplierSix, ValueCache cache, TextView view, Function1 onChange, Function2 selection, UserTodo state,
            long timeMillis, boolean flagOne, boolean flagTwo, Function1 onSelect, Function1 onDone) {
        this.mode = 0;
        this.layout = layout;
        this.settings = settings;
        this.prefs = prefs;
        this.host = host;
        this.source = source;
        this.supplierTwo = supplierTwo;
        this.supplierThree = supplierThree;
        this.supplierFour = supplierFour;
        this.supplierFive = supplierFive;
        this.supplierSix = supplierSix;
        this.cache = cache;
        this.view = view;
        this.onChange = onChange;
        this.selection = selection;
        this.state = state;
        this.timeMillis = timeMillis;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.onSelect = onSelect;
        this.onDone = onDone;
    }

    /**
     * Fixed to mode 3, which falls through to the default branch of invoke().
     */
    public FollowDefaultsListener(ValueCache cache, Function2 selection, LinearLayout layout, Ref.BooleanRef settings,
            ParseResult prefs, ClipboardPanel host, Function0 source, Function0 supplierTwo, Function0 supplierThree,
            Function0 supplierFour, Function0 supplierFive, Function0 supplierSix, TextView view, Function1 onChange,
            UserTodo state, long timeMillis, boolean flagOne, boolean flagTwo, Function1 onSelect, Function1 onDone) {
        this.mode = 3;
        this.cache = cache;
        this.selection = selection;
        this.layout = layout;
        this.settings = settings;
        this.prefs = prefs;
        this.host = host;
        this.source = source;
        this.supplierTwo = supplierTwo;
        this.supplierThree = supplierThree;
        this.supplierFour = supplierFour;
        this.supplierFive = supplierFive;
        this.supplierSix = supplierSix;
        this.view = view;
        this.onChange = onChange;
        this.state = state;
        this.timeMillis = timeMillis;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.onSelect = onSelect;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                LinearLayout layout = this.layout;
                // A card whose layout has left the window is not redrawn, and the call simply
                // returns.
                if (layout.isAttachedToWindow()) {
                    ClipboardPanel.fillReminderCard(layout, this.settings, this.prefs, this.host, this.source,
                            this.supplierTwo, this.supplierThree, this.supplierFour, this.supplierFive, this.supplierSix,
                            this.cache, this.view, this.onChange, this.selection, this.state, this.timeMillis,
                            this.flagOne, this.flagTwo, this.onSelect, this.onDone);
                }
                return Unit.INSTANCE;
            case 1:
                // source must yield a String here; any other result throws ClassCastException
                // before the dialog opens.
                String text = (String) this.source.invoke();
                // source goes into the seventh argument slot, after supplierTwo and supplierThree.
                // In the mode-2 branch it sits after supplierFour instead, so keep each call's
                // order exactly as it is when editing either one.
                this.host.showTextInputDialog(text, new SyncContinuation(1, this.timeMillis, this.layout, this.view, this.supplierTwo, this.supplierThree, this.source, this.supplierFour, this.supplierFive,
                        this.supplierSix, this.onChange, this.onSelect, this.onDone, this.selection, this.settings, this.cache, this.prefs,
                        this.host, this.state, this.flagOne, this.flagTwo));
                break;
            case 2:
                // source must yield a Number in this mode. Its int value drives both the summary
                // text and the picker's starting position.
                int minutes = ((Number) this.source.invoke()).intValue();
                ClipboardPanel panel = this.host;
                SyncContinuation syncContinuation = new SyncContinuation(2, this.timeMillis, this.layout, this.view, this.supplierTwo, this.supplierThree, this.supplierFour, this.source, this.supplierFive,
                        this.supplierSix, this.onChange, this.onSelect, this.onDone, this.selection, this.settings, this.cache, this.prefs,
                        panel, this.state, this.flagOne, this.flagTwo);
                // The dialog and its content layout come from getFirst() and getSecond() of the
                // returned pair. The summary, the picker row and the button are added to that layout in
                // that order.
                Pair sheet = panel.createSheetDialog("提前多久到场", "clock");
                Dialog dialog = (Dialog) sheet.getFirst();
                LinearLayout content = (LinearLayout) sheet.getSecond();
                // For the summary text, a positive value is passed to Strings.wrapInt with the prefix and
                // suffix strings, while zero or a negative value shows the fixed fallback text
                // instead.
                TextView summaryView = ClipboardPanel.createTextView(panel, minutes > 0 ? Strings.wrapInt(minutes, "提前 ", " 分钟") : "通知里没写", 17.0f,
                        panel.primaryTextColor, 0, 16);
                content.addView(summaryView);
                // There are eight minute options. The labels below are built one per option in the
                // same order, so picker index i always maps back to options.get(i).
                List options = ArraysKt.asList(new Integer[]{0, 5, 10, 15, 20, 30, 45, 60});
                int capacity = CollectionsKt.collectionSizeOrDefault(options, 10);
                ArrayList labels = new ArrayList(capacity);
                Iterator it = options.iterator();
                while (it.hasNext()) {
                    int option = ((Number) it.next()).intValue();
                    // Zero gets its own short label instead of a minute count.
                    labels.add(option == 0 ? "没写" : Strings.wrapInt(option, "提前 ", " 分钟"));
                }
                String[] labelArray = (String[]) labels.toArray(new String[0]);
                // Worked example: a stored 15 is found at index 3 and preselected. A stored 7 is
                // not in the list, so indexOf gives -1 and the picker starts at index 0, the zero
                // option, even though the summary still shows the 7-minute text.
                int index = options.indexOf(Integer.valueOf(minutes));
                NumberPicker picker = panel.createPicker(labelArray, index < 0 ? 0 : index, false);
                // Picker value changes go to ReminderPickerListener, together with summaryView and
                // the option list.
                picker.setOnValueChangedListener(new ReminderPickerListener(summaryView, options));
                content.addView(panel.pickerRow(picker, "到场"), new LinearLayout.LayoutParams(-1, -2));
                // The confirm button passes the continuation, the option list, the picker and the
                // dialog to ConfirmClickListener, with 2 as its final argument.
                TextView confirmButton = panel.gradientButton("确定", new ConfirmClickListener(syncContinuation, options, picker, dialog, 2));
                int buttonHeight = panel.dp(48);
                // The button spans the full width (-1) at 48dp tall, with a 10dp gap above it.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, buttonHeight);
                buttonParams.topMargin = panel.dp(10);
                content.addView(confirmButton, buttonParams);
                panel.showDialog(dialog);
                break;
            default:
                ValueCache cache = this.cache;
                // pending is cleared before current() is read and before the redraw, so both of
                // those steps run with no pending value set.
                cache.pending = null;
                Integer current = cache.current();
                Function2 selection = this.selection;
                // selection receives the current value and FALSE. Unlike mode 0, this path redraws
                // whether or not the layout is attached.
                selection.invoke(current, Boolean.FALSE);
                ClipboardPanel.fillReminderCard(this.layout, this.settings, this.prefs, this.host, this.source,
                        this.supplierTwo, this.supplierThree, this.supplierFour, this.supplierFive, this.supplierSix,
                        cache, this.view, this.onChange, selection, this.state, this.timeMillis, this.flagOne,
                        this.flagTwo, this.onSelect, this.onDone);
                break;
        }
        return Unit.INSTANCE;
    }
}
