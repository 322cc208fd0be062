/*
 * Picks one process-wide random generator backend once, at class load, and builds bounded draws on
 * top of whatever Random the chosen subclass hands out. Subclasses only supply getRandom();
 * nextBits, nextInt2 and nextLong2 read from it. nextLongBelow turns those raw draws into a
 * uniform value in [0, j). The platform-backed subclass may replace the bounded methods outright.
 */
package app.random;

import android.os.Build;

import app.random.current.CurrentThreadRandomSource;

import java.util.Random;

public abstract class RandomSource {
    public static final RandomSource instance;

    static {
        Integer num = Build.VERSION.SDK_INT;
        // A null SDK level is treated like 34 or newer, so the ThreadLocalRandom-backed source is
        // chosen unless an older level is positively reported.
        instance = (num == null || num.intValue() >= 34) ? new CurrentThreadRandomSource() : new ThreadLocalRandomSource();
    }

    // Top i bits of a random int; 0 when i is 0
    public final int nextBits(int i) {
        // Java masks shift counts to five bits, so i = 0 would shift by 32, which is no shift at
        // all; (-i) >> 31 is all ones for 1..32 and 0 for 0, which zeroes that case. Example: i =
        // 3 keeps the top three bits, giving 0..7.
        return (getRandom().nextInt() >>> (32 - i)) & ((-i) >> 31);
    }

    public final int nextInt2() {
        return getRandom().nextInt();
    }

    public final long nextLong2() {
        return getRandom().nextLong();
    }

    public long nextLongBounded(long j) {
        return nextLongBelow(j);
    }

    public long nextLongBelow(long j) {
        long nextLong;
        int nextBits;
        // Zero and negative bounds have no valid result and are rejected before any draw.
        if (j <= 0) {
            throw new IllegalArgumentException(("Random range is empty: [0, " + Long.valueOf(j) + ").").toString());
        }
        if (j > 0) {
            // Power of two: the needed bits are taken directly
            if (((-j) & j) == j) {
                // Example: j = 8 gives i = 8, numberOfLeadingZeros(8) = 28, so three bits are
                // drawn, giving 0..7; for j = 2^31, i is Integer.MIN_VALUE and 31 bits are drawn.
                int i = (int) j;
                int i2 = (int) (j >>> 32);
                if (i != 0) {
                    nextBits = nextBits(31 - Integer.numberOfLeadingZeros(i));
                } else {
                    // For j = 2^32 the whole int, read as unsigned, is the answer; for j = 2^33,
                    // i2 = 2 gives one high bit above 32 fresh low bits.
                    if (i2 == 1) {
                        return 4294967295L & nextInt2();
                    }
                    nextBits = nextBits(31 - Integer.numberOfLeadingZeros(i2));
                    return (((long) nextBits) << 32) + (nextInt2() & 4294967295L);
                }
                return nextBits & 4294967295L;
            }
            // Rejection sampling keeps the remainder free of modulo bias
            long j2 = j - 1;
            while (true) {
                // The draw is shifted to 0..2^63-1; nextLong2 - j3 is the start of its block of j
                // values, and adding j - 1 overflows negative only when that block runs past the
                // long range, so such draws are retried.
                long nextLong2 = nextLong2() >>> 1;
                long j3 = nextLong2 % j;
                if (j2 + (nextLong2 - j3) >= 0) {
                    return j3;
                }
            }
        } else {
            do {
                nextLong = nextLong2();
            } while (0 > nextLong || nextLong >= j);
            return nextLong;
        }
    }

    public abstract Random getRandom();
}
