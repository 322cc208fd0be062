/*
 * Holds two shared NotificationHelper references: a fixed instance a and an assignable b.
 */
package b1;

import notification.NotificationHelper;

public abstract class e_2 {

    public static NotificationHelper b;
    public static final NotificationHelper a = new NotificationHelper(null, null, null);
}
