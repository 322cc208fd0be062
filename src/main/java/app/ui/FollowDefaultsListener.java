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

public final class FollowDefaultsListener implements h1.a_2 {
    /**
     * Branch selector for g(): 0, 1, 2, or any other value for the reset path. The second and
     * third constructors fix it at 0 and 3, so only the first constructor lets a caller choose 1
     * or 2.
     */
    public final int mode;
    public final ClipboardPanel host;
    public final h1.a_2 source;
    public final h1.l_2 onChange;
    public final LinearLayout layout;
    public final i1.k_2 settings;
    public final ParseResult prefs;
    public final h1.a_2 supplierTwo;
    public final h1.a_2 supplierThree;
    public final h1.a_2 supplierFour;
    public final h1.a_2 supplierFive;
    public final h1.a_2 supplierSix;
    public final ValueCache cache;
    public final TextView view;
    public final h1.l_2 onSelect;
    public final h1.p_2 selection;
    public final UserTodo state;
    public final long timeMillis;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final h1.l_2 onDone;

    /**
     * The three constructors store the same fields but take them in different orders. When adding
     * or moving a field, match arguments by name and type in each constructor rather than by
     * position.
     */
    public FollowDefaultsListener(int mode, long timeMillis, LinearLayout layout, TextView view, h1.a_2 source,
            h1.a_2 supplierTwo, h1.a_2 supplierThree, h1.a_2 supplierFour, h1.a_2 supplierFive, h1.a_2 supplierSix,
            h1.l_2 onChange, h1.l_2 onSelect, h1.l_2 onDone, h1.p_2 selection, i1.k_2 settings, ValueCache cache,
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
    public FollowDefaultsListener(LinearLayout layout, i1.k_2 settings, ParseResult prefs, ClipboardPanel host,
            h1.a_2 source, h1.a_2 supplierTwo, h1.a_2 supplierThree, h1.a_2 supplierFour, h1.a_2 supplierFive,
            h1.a_2 supplierSix, ValueCache cache, TextView view, h1.l_2 onChange, h1.p_2 selection, UserTodo state,
            long timeMillis, boolean flagOne, boolean flagTwo, h1.l_2 onSelect, h1.l_2 onDone) {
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
    public FollowDefaultsListener(ValueCache cache, h1.p_2 selection, LinearLayout layout, i1.k_2 settings,
            ParseResult prefs, ClipboardPanel host, h1.a_2 source, h1.a_2 supplierTwo, h1.a_2 supplierThree,
            h1.a_2 supplierFour, h1.a_2 supplierFive, h1.a_2 supplierSix, TextView view, h1.l_2 onChange,
            UserTodo state, long timeMillis, boolean flagOne, boolean flagTwo, h1.l_2 onSelect, h1.l_2 onDone) {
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
    public final Object g() {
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
                return v0.i_2.a;
            case 1:
                h1.a_2 task = this.source;
                // source must yield a String here; any other result throws ClassCastException
                // before the dialog opens.
                String str = (String) task.g();
                long j = this.timeMillis;
                LinearLayout linearLayout2 = this.layout;
                TextView textView = this.view;
                h1.a_2 task2 = this.supplierTwo;
                h1.a_2 task3 = this.supplierThree;
                h1.a_2 task4 = this.supplierFour;
                h1.a_2 task5 = this.supplierFive;
                h1.a_2 task6 = this.supplierSix;
                h1.l_2 function1 = this.onChange;
                h1.l_2 function12 = this.onSelect;
                h1.l_2 function13 = this.onDone;
                h1.p_2 consumer = this.selection;
                i1.k_2 boolHolder = this.settings;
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
                h1.a_2 task7 = this.source;
                // source must yield a Number in this mode. Its int value drives both the summary
                // text and the picker's starting position.
                int intValue = ((Number) task7.g()).intValue();
                long j2 = this.timeMillis;
                LinearLayout linearLayout3 = this.layout;
                TextView textView2 = this.view;
                h1.a_2 task8 = this.supplierTwo;
                h1.a_2 task9 = this.supplierThree;
                h1.a_2 task10 = this.supplierFour;
                h1.a_2 task11 = this.supplierFive;
                h1.a_2 task12 = this.supplierSix;
                h1.l_2 function14 = this.onChange;
                h1.l_2 function15 = this.onSelect;
                h1.l_2 function16 = this.onDone;
                h1.p_2 consumer2 = this.selection;
                i1.k_2 boolHolder2 = this.settings;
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
                v0.c_2 sheet = clipboardPanel2.createSheetDialog("提前多久到场", "clock");
                Dialog dialog = (Dialog) sheet.b;
                LinearLayout linearLayout4 = (LinearLayout) sheet.c;
                // For the summary text, a positive value is passed to g.a_2.i with the prefix and
                // suffix strings, while zero or a negative value shows the fixed fallback text
                // instead.
                TextView summaryView = ClipboardPanel.createTextView(clipboardPanel2, intValue > 0 ? g.a_2.i(intValue, "提前 ", " 分钟") : "通知里没写", 17.0f,
                        clipboardPanel2.primaryTextColor, 0, 16);
                linearLayout4.addView(summaryView);
                // There are eight minute options. The labels below are built one per option in the
                // same order, so picker index i always maps back to options.get(i).
                List options = w0.h_2.N(new Integer[]{0, 5, 10, 15, 20, 30, 45, 60});
                int capacity = w0.k_2.J(options);
                ArrayList arrayList = new ArrayList(capacity);
                Iterator it = options.iterator();
                while (it.hasNext()) {
                    int intValue2 = ((Number) it.next()).intValue();
                    // Zero gets its own short label instead of a minute count.
                    arrayList.add(intValue2 == 0 ? "没写" : g.a_2.i(intValue2, "提前 ", " 分钟"));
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
                h1.p_2 consumer3 = this.selection;
                // selection receives the current value and FALSE. Unlike mode 0, this path redraws
                // whether or not the layout is attached.
                consumer3.i(num, bool);
                ClipboardPanel.fillReminderCard(this.layout, this.settings, this.prefs, this.host, this.source,
                        this.supplierTwo, this.supplierThree, this.supplierFour, this.supplierFive, this.supplierSix,
                        valueCache3, this.view, this.onChange, consumer3, this.state, this.timeMillis, this.flagOne,
                        this.flagTwo, this.onSelect, this.onDone);
                break;
        }
        return v0.i_2.a;
    }
}
