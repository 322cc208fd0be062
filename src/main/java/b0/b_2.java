/*
 * Initializer contract: a() is called first, then b(Context) returns the value to cache.
 */
package b0;

import android.content.Context;

public interface b_2 {

    Object b(Context context);

    void a();
}
