/*
 * Forwards each click to MainActivity.startUpdateDownload, together with a fixed set of views, the
 * activity, the dialog and a callback. Every mode takes the same branch, so mode does not change
 * behavior.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;
import kotlin.jvm.internal.Ref;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int mode;
    public final LinearLayout rootLayout;
    public final FrameLayout frame;
    public final LinearLayout row;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView leftLabel;
    public final TextView rightLabel;
    public final TextView extraLabel;
    public final MainActivity activity;
    public final Dialog dialog;
    public final TextView valueView;
    public final TextView hintView;
    public final Ref.IntRef callback;
    public final View anchorView;

    /**
     * This parameter order differs from the order used in the startUpdateDownload call. That call
     * puts dialog and anchorView first, frame before rootLayout, and valueView and hintView after
     * extraLabel, so check both lists when adding a view.
     */
    public ActionClickListener3(LinearLayout linearLayout, FrameLayout frameLayout, LinearLayout linearLayout2, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, MainActivity mainActivity, Dialog dialog, TextView textView6, TextView textView7, Ref.IntRef ref, View view, int i) {
        this.mode = i;
        this.rootLayout = linearLayout;
        this.frame = frameLayout;
        this.row = linearLayout2;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.leftLabel = textView3;
        this.rightLabel = textView4;
        this.extraLabel = textView5;
        this.activity = mainActivity;
        this.dialog = dialog;
        this.valueView = textView6;
        this.hintView = textView7;
        this.callback = ref;
        this.anchorView = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
            default:
                Ref.IntRef ref = this.callback;
                View anchor = this.anchorView;
                MainActivity.startUpdateDownload(this.dialog, anchor, this.frame, this.rootLayout, this.row, this.titleView, this.subtitleView, this.leftLabel, this.rightLabel, this.extraLabel, this.valueView, this.hintView, this.activity, ref);
                break;
        }
    }
}
