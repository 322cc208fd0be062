/*
 * Holds what is needed to turn work into platform jobs: the work configuration, a force-foreground
 * flag, and a component naming SystemJobService in this app's package. The log tag is built once
 * with the shared prefix.
 */
package app.compat;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import work.DelayedAction;
import work.WorkConfiguration;

public final class SystemJobInfoConverter {
    public static final String TAG = DelayedAction.tagWithPrefix("SystemJobInfoConverter");
    public final WorkConfiguration configuration;
    public final boolean forceForeground;
    public final ComponentName serviceComponent;

    public SystemJobInfoConverter(Context context, WorkConfiguration workConfiguration, boolean z) {
        this.configuration = workConfiguration;
        Context applicationContext = context.getApplicationContext();
        // Every job built from this converter targets SystemJobService in the application's
        // package.
        this.serviceComponent = new ComponentName(applicationContext, (Class<?>) SystemJobService.class);
        this.forceForeground = z;
    }
}
