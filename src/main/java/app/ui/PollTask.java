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
        // Stops without re-posting if the panel is detached, nothing is dirty, or the activity is
        // finishing.
        if (!host.attached || !host.dirty || host.activity.isFinishing()) {
            return;
        }
        if (host.hasWindowFocus()) {
            // focusRetries counts the polls made without focus. Zeroing it gives the next poll its
            // full budget of 8 × 250 ms = 2 s.
            host.focusRetries = 0;
            host.checkClipboard(false);
        } else {
            // Retry up to 8 times while the window has no focus yet.
            int retries = host.focusRetries;
            if (retries < 8) {
                host.focusRetries = retries + 1;
                host.postDelayed(this, 250L);
            }
        }
    }
}
