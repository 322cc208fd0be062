/*
 * Opens a URL or formats a collection element, depending on mode. In mode 0 the URL string goes
 * into a view intent started from the held activity, and a failure to start it is swallowed. Every
 * other mode renders an element, writing "(this Collection)" when the element is the target itself
 * so a collection that contains itself does not recurse.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ViewCallback implements Function1 {
    public final int mode;

    /**
     * An Activity in mode 0. In other modes it is the object that element strings are compared
     * against by identity.
     */
    public final Object target;

    public ViewCallback(int mode, Object target) {
        this.mode   = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        var mode = this.mode;
        var target = this.target;
        switch(mode) {

            case 0: {
                Activity activity = (Activity)target;
                var url = (String)value;
                Intrinsics.checkNotNullParameter(url,"url");

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return Unit.INSTANCE;
                } catch (Throwable ignored) {
                    // No activity could open the link; ignored
                }

                return Unit.INSTANCE;
            }

            default: {

            }

        }

        // This is an identity check, not equals, so only the very same object prints as "(this
        // Collection)".
        return value == target ? "(this Collection)" : String.valueOf(value);
    }
}
