/*
 * Download progress callback: each DownloadProgress it receives becomes a percentage stored in
 * progress.element plus a percent text and a size text, and a redraw task is then posted to the
 * container. While verifying, progress is pinned at 100 and both texts switch to a verifying
 * message.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvizo.autologin.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

/**
 * 安装包下载：更新进度、百分比和已下载 / 总大小文本。
 */
public final class ProgressUpdater implements Function1 {
    public final TextView percentText;
    public final TextView sizeText;
    public final Ref.IntRef progress;
    public final FrameLayout container;
    public final MainActivity activity;
    public final View ringView;

    public ProgressUpdater(TextView percentText, TextView sizeText, Ref.IntRef progress, FrameLayout container, MainActivity activity, View ringView) {
        this.percentText = percentText;
        this.sizeText = sizeText;
        this.progress = progress;
        this.container = container;
        this.activity = activity;
        this.ringView = ringView;
    }

    @Override
    public final Object invoke(Object value) {
        int percent;
        DownloadProgress downloadProgress = (DownloadProgress) value;
        Intrinsics.checkNotNullParameter(downloadProgress, "it");
        boolean verifying = downloadProgress.verifying;
        long received = downloadProgress.receivedBytes;
        Long total = downloadProgress.totalBytes;
        if (verifying) {
            this.percentText.setText("校验中");
            this.sizeText.setText("正在校验安装包…");
            this.progress.element = 100;
        } else {
            // A missing or non-positive total gives 0%, which also keeps the division below from
            // ever dividing by zero.
            if (total == null || total.longValue() <= 0) {
                percent = 0;
            } else {
                // The multiplication happens in long before the int cast; 1,572,864 of 3,145,728
                // bytes gives 157,286,400 / 3,145,728 = 50, shown as "50%".
                percent = RangesKt.coerceIn((int) ((100 * received) / total.longValue()), 0, 100);
            }
            this.progress.element = percent;
            this.percentText.setText(percent + "%");
            String totalText = "/ 约 3.0 MB";
            // With a known total the suffix is rebuilt in MB, so 3,145,728 bytes yield "/ 3.0 MB"
            // and the full text reads "1.5 MB / 3.0 MB"; without a total the fixed default suffix
            // stays.
            if (total != null) {
                totalText = String.format("/ %.1f MB", total.longValue() / 1024.0d / 1024.0d);
            }
            this.sizeText.setText(String.format("%.1f MB %s", received / 1024.0d / 1024.0d, totalText));
        }
        // Posted rather than run inline, so the view update happens from the container's message
        // queue after this call returns.
        this.container.post(new ProgressBarRedraw(this.container, this.progress, this.activity, this.ringView, 2));
        return Unit.INSTANCE;
    }
}
