/*
 * Static wrappers for a blur RenderEffect using clamped edges and for marking a JobInfo.Builder as
 * expedited.
 */
package app.compat;

import android.app.job.JobInfo;
import android.graphics.RenderEffect;
import android.graphics.Shader;

public abstract class BlurEffectApi {
    public static RenderEffect createBlurEffect(float radiusX, float radiusY) {
        // CLAMP repeats the edge pixels where the blur reads past the bounds.
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP);
    }

    public static void markExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }
}
