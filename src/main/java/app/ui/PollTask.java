/*
 * Re-checks the clipboard once the panel's window has focus, and re-posts itself every 250 ms
 * while it does not.
 */
package app.ui;

public final class PollTask implements Runnable {
    public final ClipboardPanel host;

    public PollTask(ClipboardPanel clipboardPanel) {
        this.host = clipboardPanel;
    }

    @Override
    public final void run() {
        ClipboardPanel clipboardPanel = this.host;
        // Stops without re-posting if the panel is detached, nothing is dirty, or the activity is
        // finishing.
        if (!clipboardPanel.attached || !clipboardPanel.dirty || clipboardPanel.activity.isFinishing()) {
            return;
        }
        if (clipboardPanel.hasWindowFocus()) {
            // accentTint doubles as the retry counter here. Zeroing it gives the next poll its
            // full budget of 8 × 250 ms = 2 s.
            clipboardPanel.accentTint = 0;
            clipboardPanel.checkClipboard(false);
        } else {
            // Retry up to 8 times while the window has no focus yet.
            int retries = clipboardPanel.accentTint;
            if (retries < 8) {
                clipboardPanel.accentTint = retries + 1;
                clipboardPanel.postDelayed(this, 250L);
            }
        }
    }
}
