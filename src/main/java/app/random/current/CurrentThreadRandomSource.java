/*
 * Backs random draws with ThreadLocalRandom.current(), so each calling thread uses its own
 * generator. Both bounded draws go straight to the platform nextLong methods, which reject a
 * non-positive bound with IllegalArgumentException.
 */
package app.random.current;

import app.random.RandomSource;
import kotlin.jvm.internal.Intrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class CurrentThreadRandomSource extends RandomSource {
    @Override
    public final Random getRandom() {
        // Looked up on every call rather than cached, because the instance returned belongs to the
        // calling thread.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current(...)");
        return current;
    }

    @Override
    public final long nextLongBounded(long bound) {
        return ThreadLocalRandom.current().nextLong(bound);
    }

    @Override
    public final long nextLongBelow(long bound) {
        return ThreadLocalRandom.current().nextLong(0L, bound);
    }
}
