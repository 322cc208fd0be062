/*
 * Deferred action that calls MainActivity.startCampusLogin with the captured account name, credentials
 * and force flag.
 */
package app.ui;

import com.solvizo.autologin.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActivityAction implements Function0 {

    public final MainActivity activity;
    public final String accountName;
    public final Credentials settings;
    public final boolean force;

    public MainActivityAction(MainActivity activity, String accountName, Credentials settings, boolean force) {
        this.activity = activity;
        this.accountName = accountName;
        this.settings = settings;
        this.force = force;
    }

    @Override
    public final Object invoke() {
        // The trailing 16 is the same on every call; only the three captured values differ between
        // instances.
        MainActivity.startCampusLogin(this.activity, this.accountName, this.settings, force, 16);
        return Unit.INSTANCE;
    }
}
