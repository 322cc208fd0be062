/*
 * Picks one process-wide random generator backend once, at class load, and builds bounded draws on
 * top of whatever Random the chosen subclass hands out. Subclasses only supply getRandom();
 * nextBits, nextInt and nextLong read from it. nextLongBelow turns those raw draws into a
 * uniform value in [0, bound). The platform-backed subclass may replace the bounded methods outright.
 */
package app.random;

import android.os.Build;

import app.random.current.CurrentThreadRandomSource;

import java.util.Random;

public abstract class RandomSource {
    public static final RandomSource instance;

    static {
        instance = Build.VERSION.SDK_INT >= 34 ? new CurrentThreadRandomSource() : new ThreadLocalRandomSource();
    }

    // Top bitCount bits of a random int; 0 when bitCount is 0
    public final int nextBits(int bitCount) {
        // Java masks shift counts to five bits, so bitCount = 0 would shift by 32, which is no shift at
        // all; (-bitCount) >> 31 is all ones for 1..32 and 0 for 0, which zeroes that case. Example: bitCount =
        // 3 keeps the top three bits, giving 0..7.
        return (getRandom().nextInt() >>> (32 - bitCount)) & ((-bitCount) >> 31);
    }

    public final int nextInt() {
        return getRandom().nextInt();
    }

    public final long nextLong() {
        return getRandom().nextLong();
    }

    public long nextLongBounded(long bound) {
        return nextLongBelow(bound);
    }

    public long nextLongBelow(long bound) {
        long value;
        int bits;
        // Zero and negative bounds have no valid result and are rejected before any draw.
        if (bound <= 0) {
            throw new IllegalArgumentException("Random range is empty: [0, " + bound + ").");
        }
        if (bound > 0) {
            // Power of two: the needed bits are taken directly
            if (((-bound) & bound) == bound) {
                // Example: bound = 8 gives low = 8, numberOfLeadingZeros(8) = 28, so three bits are
                // drawn, giving 0..7; for bound = 2^31, low is Integer.MIN_VALUE and 31 bits are drawn.
                int low = (int) bound;
                int high = (int) (bound >>> 32);
                if (low != 0) {
                    bits = nextBits(31 - Integer.numberOfLeadingZeros(low));
                } else {
                    // For bound = 2^32 the whole int, read as unsigned, is the answer; for bound = 2^33,
                    // high = 2 gives one high bit above 32 fresh low bits.
                    if (high == 1) {
                        return 4294967295L & nextInt();
                    }
                    bits = nextBits(31 - Integer.numberOfLeadingZeros(high));
                    return (((long) bits) << 32) + (nextInt() & 4294967295L);
                }
                return bits & 4294967295L;
            }
            // Rejection sampling keeps the remainder free of modulo bias
            long maxValue = bound - 1;
            while (true) {
                // The draw is shifted to 0..2^63-1; draw - remainder is the start of its block of bound
                // values, and adding bound - 1 overflows negative only when that block runs past the
                // long range, so such draws are retried.
                long draw = nextLong() >>> 1;
                long remainder = draw % bound;
                if (maxValue + (draw - remainder) >= 0) {
                    return remainder;
                }
            }
        } else {
            do {
                value = nextLong();
            } while (0 > value || value >= bound);
            return value;
        }
    }

    public abstract Random getRandom();
}
