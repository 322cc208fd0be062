/*
 * Holds two shared caches of three reflective methods (module, descriptor, name), as a Triple: a
 * fixed all-null instance NOT_ON_JAVA9 and an assignable cache.
 */
package app.coroutines;

import java.lang.reflect.Method;

import kotlin.Triple;

public abstract class ModuleNameCache {

    public static Triple<Method, Method, Method> cache;
    public static final Triple<Method, Method, Method> NOT_ON_JAVA9 = new Triple<>(null, null, null);
}
