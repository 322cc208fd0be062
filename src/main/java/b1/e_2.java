/*
 * Holds two shared caches of three reflective methods (module, descriptor, name), as a Triple: a
 * fixed all-null instance a and an assignable b.
 */
package b1;

import java.lang.reflect.Method;

import kotlin.Triple;

public abstract class e_2 {

    public static Triple<Method, Method, Method> b;
    public static final Triple<Method, Method, Method> a = new Triple<>(null, null, null);
}
