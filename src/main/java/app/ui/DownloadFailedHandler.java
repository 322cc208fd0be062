/*
 * Switches a progress dialog into its result state after a download fails. Its single argument is
 * the failure reason. It hides the progress layout, text and frame, shows the result layout with a
 * message that includes the reason, and re-arms the retry button. The views, dialog, activity and
 * counter box it holds are all handed on to the retry listener it installs. Nothing changes if the
 * activity is finishing or already destroyed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class DownloadFailedHandler implements Function1 {
    public final MainActivity activity;
    public final LinearLayout progressLayout;
    public final TextView progressText;
    public final FrameLayout progressFrame;
    public final LinearLayout resultLayout;
    public final TextView messageView;
    public final TextView retryButton;
    public final TextView closeButton;
    public final TextView detailView;
    public final Dialog dialog;
    public final TextView statusView;
    public final TextView sizeView;
    /**
     * A mutable int box passed by reference, so the retry listener gets this same box rather than
     * a copy of its value.
     */
    public final Ref.IntRef counterRef;
    public final View rootView;

    public DownloadFailedHandler(Dialog dialog, View rootView, FrameLayout progressFrame, LinearLayout progressLayout, LinearLayout resultLayout, TextView progressText, TextView messageView, TextView retryButton, TextView closeButton, TextView detailView, TextView statusView, TextView sizeView, MainActivity activity, Ref.IntRef counterRef) {
        this.activity = activity;
        this.progressLayout = progressLayout;
        this.progressText = progressText;
        this.progressFrame = progressFrame;
        this.resultLayout = resultLayout;
        this.messageView = messageView;
        this.retryButton = retryButton;
        this.closeButton = closeButton;
        this.detailView = detailView;
        this.dialog = dialog;
        this.statusView = statusView;
        this.sizeView = sizeView;
        this.counterRef = counterRef;
        this.rootView = rootView;
    }

    @Override
    public final Object invoke(Object failure) {
        // The argument is cast to String and put into the message unchanged.
        String reason = (String) failure;
        MainActivity mainActivity = this.activity;
        // When the activity is finishing or destroyed, the dialog's views are left alone and Unit
        // is returned.
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            return Unit.INSTANCE;
        }
        // The three progress views are hidden before the result layout is shown.
        this.progressLayout.setVisibility(View.GONE);
        this.progressText.setVisibility(View.GONE);
        this.progressFrame.setVisibility(View.GONE);
        this.resultLayout.setVisibility(View.VISIBLE);
        this.messageView.setText("没下成：" + reason + "，可重试");
        TextView button = this.retryButton;
        // The button is enabled at full opacity with white (-1) text, whatever state it was left
        // in.
        button.setEnabled(true);
        button.setTextColor(-1);
        button.setBackground(mainActivity.makeRoundedBox(-13607174, 10, null));
        button.setAlpha(1.0f);
        button.setText("重试下载");
        // The trailing 1 selects the retry listener's variant. It receives the same views, dialog,
        // activity and counter box this handler holds.
        button.setOnClickListener(new UpdateDownloadClickListener(this.resultLayout, this.progressFrame, this.progressLayout, this.progressText, this.detailView, this.messageView, this.closeButton, this.retryButton, this.activity, this.dialog, this.statusView, this.sizeView, this.counterRef, this.rootView, 1));
        this.closeButton.setText("关闭");
        // The close button gets variant 3 of the dialog click listener, bound to this dialog.
        this.closeButton.setOnClickListener(new DismissClickListener(this.dialog, 3));
        return Unit.INSTANCE;
    }
}
