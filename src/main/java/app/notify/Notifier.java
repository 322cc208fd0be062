/*
 * The app's notifier, picked by the kind given at construction. Kind 4 reports campus-network
 * login outcomes (status preferences, login records, the drop alert); kind 3 fetches the
 * timetable for the course page.
 */
package app.notify;

import android.content.Context;

public final class Notifier {
    public final Context context;
    public final int kind;

    public Notifier(Context context, int kind) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.kind = kind;
    }

    // ---- kind 4: login outcomes ----

    // ---- kind 3: timetable ----

}
