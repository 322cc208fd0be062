/*
 * Runs one of three deferred actions on a VerifySheet, chosen by kind. Kind 0 dismisses the sheet
 * unless a dismissal is already under way. Kind 1 slides the sheet panel up from below while
 * fading the scrim in. Any other value hides the retry button. Each branch reads the sheet's view
 * fields only when run, so the task must run after those views exist.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import kotlin.jvm.internal.Intrinsics;

public final class SheetTask implements Runnable {
    public final int kind;
    public final VerifySheet sheet;

    public SheetTask(VerifySheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The dismissing check keeps a second scheduled run from calling dismiss(true)
                // again.
                if (!sheet.dismissing) {
                    sheet.dismiss(true);
                }
                break;
                
            case 1:
                View sheetView;
                // If the sheet or scrim field is still null, the branch ends by throwing, so
                // nothing is animated.
                if (sheet.sheet != null) {
                    sheetView = sheet.sheet;
                    // Setting the translation to the full height first places the panel just below
                    // its resting spot, so animating to 0 slides it fully into view.
                    sheetView.setTranslationY((float) sheetView.getHeight());
                    sheet.sheet.animate().translationY(0.0f).setDuration(460L).setInterpolator(new DecelerateInterpolator(0.9f)).start();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("sheet");
                    throw null;
                }
                
                if (sheet.scrim != null) {
                    sheetView = sheet.scrim;
                    sheetView.animate().alpha(0.46f).setDuration(260L).start();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("scrim");
                    throw null;
                }
                break;
                
            default:
                View retryView = sheet.retryButton;
                if (retryView != null) {
                    // GONE rather than INVISIBLE, so the button also stops taking layout space.
                    retryView.setVisibility(View.GONE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("retry");
                    throw null;
                }
                break;
        }
    }
}
