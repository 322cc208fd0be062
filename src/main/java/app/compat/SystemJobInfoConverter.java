/*
 * Holds what is needed to turn work into platform jobs: the work configuration, a force-foreground
 * flag, and a component naming SystemJobService in this app's package. The log tag is built once
 * with the shared prefix.
 */
package app.compat;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Logger;
import androidx.work.impl.background.systemjob.SystemJobService;

public final class SystemJobInfoConverter {
    public static final String TAG = Logger.tagWithPrefix("SystemJobInfoConverter");
    public final Configuration configuration;
    public final boolean forceForeground;
    public final ComponentName serviceComponent;

    public SystemJobInfoConverter(Context context, Configuration configuration, boolean forceForeground) {
        this.configuration = configuration;
        Context applicationContext = context.getApplicationContext();
        // Every job built from this converter targets SystemJobService in the application's
        // package.
        this.serviceComponent = new ComponentName(applicationContext, SystemJobService.class);
        this.forceForeground = forceForeground;
    }
}
