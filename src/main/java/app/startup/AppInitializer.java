/*
 * Discovers initializer classes from a metadata Bundle and runs each one once, caching what it
 * produces. discoverAndInitialize(Bundle) collects every key whose value equals the startup marker string and whose
 * class implements Initializer, then hands each to doInitialize. doInitialize builds the initializer with its no-argument
 * constructor, calls dependencies() and then create(Context), and stores the result in map initialized under its class. The
 * HashSet passed down records classes still in progress, so meeting one again is reported as a
 * cycle. Class lookup and initializer failures surface as StartupException.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import androidx.tracing.Trace;

import com.solvizo.autologin.official.R;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {

    public static volatile AppInitializer instance;
    public static final Object lock = new Object();
    /**
     * Application context, kept instead of the caller's; it is the context every initializer's
     * create receives.
     */
    public final Context context;
    /**
     * Discovered initializer classes; a class listed twice in the metadata is added once.
     */
    public final HashSet discovered;
    /**
     * Initializer class to the object its create(Context) returned; a key here means that class is
     * done.
     */
    public final HashMap initialized;

    public AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.discovered = new HashSet();
        this.initialized = new HashMap();
    }

    public final void discoverAndInitialize(Bundle bundle) {
        String string = this.context.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet hashSet = new HashSet();
                Iterator it = bundle.keySet().iterator();
                // Metadata entries whose value is the startup marker name initializer classes
                while (it.hasNext()) {
                    String str = (String) it.next();
                    // getString with a null default yields null for non-string values, and
                    // equals(null) is false, so such entries are skipped.
                    if (string.equals(bundle.getString(str, null))) {
                        Class<?> cls = Class.forName(str);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.discovered.add(cls);
                        }
                    }
                }
                Iterator it2 = this.discovered.iterator();
                while (it2.hasNext()) {
                    doInitialize((Class) it2.next(), hashSet);
                }
            } catch (ClassNotFoundException e) {
                // One unknown class name aborts the whole discovery, wrapped in the unchecked
                // StartupException.
                throw new StartupException(e);
            }
        }
    }

    public final void doInitialize(Class cls, HashSet hashSet) {
        boolean tracing = Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(cls.getSimpleName());
            }
            // Example: while A is in progress and the recursion reaches A again, A is still in the
            // set, so this throws.
            if (hashSet.contains(cls)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", cls.getName()));
            }
            // Already initialized: return without running the initializer a second time.
            if (initialized.containsKey(cls)) {
                initialized.get(cls);
                return;
            }
            hashSet.add(cls);
            try {
                Initializer initializer = (Initializer) cls.getDeclaredConstructor().newInstance();
                initializer.dependencies();
                List<Class<? extends Object>> emptyList = Collections.emptyList();
                if (!emptyList.isEmpty()) {
                    for (Class<? extends Object> dependency : emptyList) {
                        if (!initialized.containsKey(dependency)) {
                            doInitialize(dependency, hashSet);
                        }
                    }
                }
                Object result = initializer.create(this.context);
                // Leaves the in-progress set before the result is stored, so a later path to this
                // class hits the map check instead of the cycle check.
                hashSet.remove(cls);
                initialized.put(cls, result);
            } catch (Throwable error) {
                // Wraps failures from construction, dependencies() or create(Context). A cycle error from a nested
                // call made inside this try also arrives wrapped, while one raised at the top of
                // this method propagates unwrapped.
                throw new StartupException(error);
            }
        } finally {
            Trace.endSection();
        }
    }
}
