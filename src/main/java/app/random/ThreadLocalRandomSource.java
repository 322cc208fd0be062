/*
 * Supplies the Random used by the base class from a held ThreadLocal, for platform levels below
 * the cut-off chosen in RandomSource.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalRandomSource extends RandomSource {
    public final ThreadLocal<Random> randomHolder = ThreadLocal.withInitial(Random::new);

    @Override
    public final Random getRandom() {
        // Whatever the holder's get() returns is checked non-null, so it must always
        // produce a java.util.Random.
        Random random = randomHolder.get();
        Intrinsics.checkNotNullExpressionValue(random, "get(...)");
        return random;
    }
}
