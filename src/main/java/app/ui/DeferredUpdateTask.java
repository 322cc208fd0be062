/*
 * Posted step of a timetable sync that acts only while it still belongs to the current run. It
 * compares its token with the owner's syncToken and checks syncCancelled. On a match it marks
 * its position done, animates progress to offset times 25 (offset 3 gives 75) and starts loading
 * that offset.
 */
package app.ui;

public final class DeferredUpdateTask implements Runnable {
    public final int token;
    public final TimetableView owner;
    public final int position;
    public final int offset;

    public DeferredUpdateTask(int token, TimetableView owner, int position, int offset) {
        this.token = token;
        this.owner = owner;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public final void run() {
        int currentToken = owner.syncToken;
        // Only act if no newer request has started and the sync was not cancelled.
        if (this.token == currentToken && !owner.syncCancelled) {
            VerifySheet syncDialog = owner.syncDialog;
            if (syncDialog != null) {
                syncDialog.setItemDone(this.position);
                syncDialog.animateProgress(offset * 25);
                owner.startLoading(offset);
            }
        }
    }
}
