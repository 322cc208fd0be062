/*
 * Wraps three newer Android calls: every recorded exit reason for this app's own package, and
 * light-appearance flags for the status and navigation bars.
 */
package app.network;

import android.app.ActivityManager;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class PlatformCompatApi {
    public static List getProcessExitReasons(ActivityManager activityManager) {
        // A null package means the caller's own package, and pid 0 with max 0 returns all recorded
        // entries.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // Value and mask are both the light-status-bars bit (8), so only that flag is set and
        // other appearance bits are left alone.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
