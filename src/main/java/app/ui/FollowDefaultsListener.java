/*
 * Packs every view, supplier, callback and flag a reminder card needs into one object so that a
 * single g() can play several roles, picked by mode. Mode 0 redraws the card through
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
     * Branch selector for g(): 0, 1, 2, or any other value for the reset path. The second and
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
     * Fixed to mode 0, so g() redraws the card.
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
     * Fixed to mode 3, which falls through to the default branch of g().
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
                LinearLayout linearLayout = this.layout;
                // A card whose layout has left the window is not redrawn, and the call simply
                // returns.
                if (linearLayout.isAttachedToWindow()) {
                    ClipboardPanel.fillReminderCard(linearLayout, this.settings, this.prefs, this.host, this.source,
                            this.supplierTwo, this.supplierThree, this.supplierFour, this.supplierFive, this.supplierSix,
                            this.cache, this.view, this.onChange, this.selection, this.state, this.timeMillis,
                            this.flagOne, this.flagTwo, this.onSelect, this.onDone);
                }
                return Unit.INSTANCE;
            case 1:
                Function0 task = this.source;
                // source must yield a String here; any other result throws ClassCastException
                // before the dialog opens.
                String str = (String) task.invoke();
                long j = this.timeMillis;
                LinearLayout linearLayout2 = this.layout;
                TextView textView = this.view;
                Function0 task2 = this.supplierTwo;
                Function0 task3 = this.supplierThree;
                Function0 task4 = this.supplierFour;
                Function0 task5 = this.supplierFive;
                Function0 task6 = this.supplierSix;
                Function1 function1 = this.onChange;
                Function1 function12 = this.onSelect;
                Function1 function13 = this.onDone;
                Function2 consumer = this.selection;
                Ref.BooleanRef boolHolder = this.settings;
                ValueCache valueCache = this.cache;
                ParseResult parseResult = this.prefs;
                ClipboardPanel clipboardPanel = this.host;
                UserTodo userTodo = this.state;
                boolean z = this.flagOne;
                boolean z2 = this.flagTwo;
                // source goes into the seventh argument slot, after supplierTwo and supplierThree.
                // In the mode-2 branch it sits after supplierFour instead, so keep each call's
                // order exactly as it is when editing either one.
                clipboardPanel.showTextInputDialog(str, new SyncContinuation(1, j, linearLayout2, textView, task2, task3, task, task4, task5,
                        task6, function1, function12, function13, consumer, boolHolder, valueCache, parseResult,
                        clipboardPanel, userTodo, z, z2));
                break;
            case 2:
                Function0 task7 = this.source;
                // source must yield a Number in this mode. Its int value drives both the summary
                // text and the picker's starting position.
                int intValue = ((Number) task7.invoke()).intValue();
                long j2 = this.timeMillis;
                LinearLayout linearLayout3 = this.layout;
                TextView textView2 = this.view;
                Function0 task8 = this.supplierTwo;
                Function0 task9 = this.supplierThree;
                Function0 task10 = this.supplierFour;
                Function0 task11 = this.supplierFive;
                Function0 task12 = this.supplierSix;
                Function1 function14 = this.onChange;
                Function1 function15 = this.onSelect;
                Function1 function16 = this.onDone;
                Function2 consumer2 = this.selection;
                Ref.BooleanRef boolHolder2 = this.settings;
                ValueCache valueCache2 = this.cache;
                ParseResult parseResult2 = this.prefs;
                ClipboardPanel clipboardPanel2 = this.host;
                UserTodo userTodo2 = this.state;
                boolean z3 = this.flagOne;
                boolean z4 = this.flagTwo;
                SyncContinuation syncContinuation = new SyncContinuation(2, j2, linearLayout3, textView2, task8, task9, task10, task7, task11,
                        task12, function14, function15, function16, consumer2, boolHolder2, valueCache2, parseResult2,
                        clipboardPanel2, userTodo2, z3, z4);
                // The dialog and its content layout come from the b and c fields of the returned
                // object. The summary, the picker row and the button are added to that layout in
                // that order.
                Pair sheet = clipboardPanel2.createSheetDialog("提前多久到场", "clock");
                Dialog dialog = (Dialog) sheet.getFirst();
                LinearLayout linearLayout4 = (LinearLayout) sheet.getSecond();
                // For the summary text, a positive value is passed to Strings.wrapInt with the prefix and
                // suffix strings, while zero or a negative value shows the fixed fallback text
                // instead.
                TextView summaryView = ClipboardPanel.createTextView(clipboardPanel2, intValue > 0 ? Strings.wrapInt(intValue, "提前 ", " 分钟") : "通知里没写", 17.0f,
                        clipboardPanel2.primaryTextColor, 0, 16);
                linearLayout4.addView(summaryView);
                // There are eight minute options. The labels below are built one per option in the
                // same order, so picker index i always maps back to options.get(i).
                List options = ArraysKt.asList(new Integer[]{0, 5, 10, 15, 20, 30, 45, 60});
                int capacity = CollectionsKt.collectionSizeOrDefault(options, 10);
                ArrayList arrayList = new ArrayList(capacity);
                Iterator it = options.iterator();
                while (it.hasNext()) {
                    int intValue2 = ((Number) it.next()).intValue();
                    // Zero gets its own short label instead of a minute count.
                    arrayList.add(intValue2 == 0 ? "没写" : Strings.wrapInt(intValue2, "提前 ", " 分钟"));
                }
                String[] strArr = (String[]) arrayList.toArray(new String[0]);
                // Worked example: a stored 15 is found at index 3 and preselected. A stored 7 is
                // not in the list, so indexOf gives -1 and the picker starts at index 0, the zero
                // option, even though the summary still shows the 7-minute text.
                int indexOf = options.indexOf(Integer.valueOf(intValue));
                NumberPicker picker = clipboardPanel2.createPicker(strArr, indexOf < 0 ? 0 : indexOf, false);
                // Picker value changes go to ReminderPickerListener, together with summaryView and
                // the option list.
                picker.setOnValueChangedListener(new ReminderPickerListener(summaryView, options));
                linearLayout4.addView(clipboardPanel2.pickerRow(picker, "到场"), new LinearLayout.LayoutParams(-1, -2));
                // The confirm button passes the continuation, the option list, the picker and the
                // dialog to ConfirmClickListener, with 2 as its final argument.
                TextView confirmButton = clipboardPanel2.gradientButton("确定", new ConfirmClickListener(syncContinuation, options, picker, dialog, 2));
                int dp = clipboardPanel2.dp(48);
                // The button spans the full width (-1) at 48dp tall, with a 10dp gap above it.
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, dp);
                layoutParams2.topMargin = clipboardPanel2.dp(10);
                linearLayout4.addView(confirmButton, layoutParams2);
                clipboardPanel2.showDialog(dialog);
                break;
            default:
                ValueCache valueCache3 = this.cache;
                // pending is cleared before current() is read and before the redraw, so both of
                // those steps run with no pending value set.
                valueCache3.pending = null;
                Integer num = valueCache3.current();
                Boolean bool = Boolean.FALSE;
                Function2 consumer3 = this.selection;
                // selection receives the current value and FALSE. Unlike mode 0, this path redraws
                // whether or not the layout is attached.
                consumer3.invoke(num, bool);
                ClipboardPanel.fillReminderCard(this.layout, this.settings, this.prefs, this.host, this.source,
                        this.supplierTwo, this.supplierThree, this.supplierFour, this.supplierFive, this.supplierSix,
                        valueCache3, this.view, this.onChange, consumer3, this.state, this.timeMillis, this.flagOne,
                        this.flagTwo, this.onSelect, this.onDone);
                break;
        }
        return Unit.INSTANCE;
    }
}
