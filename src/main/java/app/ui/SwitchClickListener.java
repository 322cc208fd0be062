/*
 * A single click listener that performs one of three unrelated actions chosen by kind: animating a
 * timetable dialog out, marking one chip in a group as selected, or collapsing one row of a
 * clipboard panel to reveal its input area and raise the soft keyboard. The four untyped fields
 * hold different types for each kind and are cast back inside onClick. The kind passed to the
 * constructor must therefore match the objects supplied, or the casts throw ClassCastException.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// kind selects which of the click actions this shared listener performs
public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Kinds 0 and 1 come only through the general constructor; the typed constructor always fixes
     * 2, which onClick handles in its default branch.
     */
    public final int kind;
    public final Object firstView;
    public final Object secondView;
    public final Object owner;
    /**
     * Typed as KeyEvent.Callback, which View, Dialog and Activity all implement, so this one field
     * can hold a TextView, a Dialog or a MainActivity depending on kind.
     */
    public final KeyEvent.Callback anchor;

    public SwitchClickListener(LinearLayout firstView, LinearLayout secondView, ClipboardPanel owner, TextView anchor) {
        this.kind = 2;
        this.firstView = firstView;
        this.secondView = secondView;
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        // Any kind other than 0 or 1 falls to the default branch, so an unknown kind behaves like
        // the clipboard action.
        switch (kind) {
            case 0:
                ClearCourseDialog clearCourseDialog = (ClearCourseDialog) secondView;
                TimetableView.animateDialogOut((LinearLayout) firstView, (View) owner, (Dialog) anchor, clearCourseDialog);
                return;
            case 1:
                Ref.ObjectRef selection = (Ref.ObjectRef) secondView;
                String value = (String) firstView;
                ArrayList chips = (ArrayList) owner;
                MainActivity mainActivity = (MainActivity) anchor;
                // The chosen value is written into the shared ObjectRef before the chips are
                // restyled, so the code holding that ref can read the selection afterwards.
                selection.element = value;
                int size = chips.size();
                int index = 0;
                // Every chip is revisited: those whose text equals value are marked selected and
                // all others are cleared, so the previous selection is undone in the same pass.
                while (index < size) {
                    Object item = chips.get(index);
                    index++;
                    TextView chip = (TextView) item;
                    MainActivity.setChipSelected(mainActivity, chip, Intrinsics.areEqual(chip.getText(), value));
                }
                return;
            default:
                LinearLayout collapsed = (LinearLayout) firstView;
                LinearLayout expanded = (LinearLayout) secondView;
                ClipboardPanel panel = (ClipboardPanel) owner;
                TextView anchorView = (TextView) anchor;
                // The collapsed row leaves the layout and the expanded one takes its place.
                collapsed.setVisibility(View.GONE);
                expanded.setVisibility(View.VISIBLE);
                // The input field takes focus before showSoftInput is called, since the keyboard
                // is requested for that same view.
                panel.inputField.requestFocus();
                Object systemService = anchorView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                InputMethodManager inputMethodManager;
                // If the service is missing or of another type, the keyboard is simply not
                // requested; the panel still expands.
                if (systemService instanceof InputMethodManager) {
                    inputMethodManager = (InputMethodManager) systemService;
                } else {
                    inputMethodManager = null;
                }
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(panel.inputField, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
        }
    }

    /**
     * Parameter order differs from field order: callers pass secondView first, then firstView.
     */
    public SwitchClickListener(Object secondView, Object firstView, Object owner, Object anchor, int kind) {
        this.kind = kind;
        this.secondView = secondView;
        this.firstView = firstView;
        this.owner = owner;
        this.anchor = (KeyEvent.Callback) anchor;
    }
}
