/*
 * Wraps the call that sets a trace tag on a JobInfo.Builder.
 */
package app.compat;

import android.app.job.JobInfo;

public abstract class TraceTagApi {
    public static void setTraceTag(JobInfo.Builder builder, String traceTag) {
        builder.setTraceTag(traceTag);
    }
}
