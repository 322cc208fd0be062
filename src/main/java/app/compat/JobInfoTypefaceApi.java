/*
 * Static wrappers that each call one newer Android API: a weighted non-italic default typeface,
 * and two JobInfo.Builder options (important while foreground, required NetworkRequest).
 */
package app.compat;

import android.app.job.JobInfo;
import android.graphics.Typeface;
import android.net.NetworkRequest;

public abstract class JobInfoTypefaceApi {
    public static Typeface createWeightedTypeface(int weight) {
        // The given weight is passed straight through, and the italic flag is fixed at false.
        return Typeface.create(Typeface.DEFAULT, weight, false);
    }

    public static void markImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void requireNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }
}
