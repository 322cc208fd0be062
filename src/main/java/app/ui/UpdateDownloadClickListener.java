/*
 * Forwards each click to MainActivity.startUpdateDownload, together with a fixed set of views, the
 * activity, the dialog and the progress. Every mode takes the same branch, so mode does not change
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

public final class UpdateDownloadClickListener implements View.OnClickListener {
    public final int mode;
    public final LinearLayout resultLayout;
    public final FrameLayout progressFrame;
    public final LinearLayout progressLayout;
    public final TextView progressText;
    public final TextView detailView;
    public final TextView messageView;
    public final TextView closeButton;
    public final TextView actionButton;
    public final MainActivity activity;
    public final Dialog dialog;
    public final TextView statusView;
    public final TextView sizeView;
    public final Ref.IntRef progress;
    public final View bar;

    /**
     * This parameter order differs from the order used in the startUpdateDownload call. That call
     * puts dialog and bar first, progressFrame before resultLayout, and statusView and sizeView after
     * actionButton, so check both lists when adding a view.
     */
    public UpdateDownloadClickListener(LinearLayout resultLayout, FrameLayout progressFrame, LinearLayout progressLayout, TextView progressText, TextView detailView, TextView messageView, TextView closeButton, TextView actionButton, MainActivity activity, Dialog dialog, TextView statusView, TextView sizeView, Ref.IntRef progress, View bar, int mode) {
        this.mode = mode;
        this.resultLayout = resultLayout;
        this.progressFrame = progressFrame;
        this.progressLayout = progressLayout;
        this.progressText = progressText;
        this.detailView = detailView;
        this.messageView = messageView;
        this.closeButton = closeButton;
        this.actionButton = actionButton;
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
        this.sizeView = sizeView;
        this.progress = progress;
        this.bar = bar;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
            default:
                MainActivity.startUpdateDownload(this.dialog, this.bar, this.progressFrame, this.resultLayout, this.progressLayout, this.progressText, this.detailView, this.messageView, this.closeButton, this.actionButton, this.statusView, this.sizeView, this.activity, this.progress);
                break;
        }
    }
}
