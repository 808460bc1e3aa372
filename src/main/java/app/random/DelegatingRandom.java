/*
 * Adapts a java.util.Random to the Kotlin Random API. Each override forwards to the instance
 * returned by getDelegate, which subclasses supply.
 */
package app.random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

public abstract class DelegatingRandom extends Random {

    /**
     * Called afresh on every draw rather than cached, so a subclass can hand back a different
     * source per call or per thread.
     */
    public abstract java.util.Random getDelegate();

    @Override
    public int nextBits(int bitCount) {
        // Draws a full 32-bit int and keeps only its top bitCount bits.
        return RandomPreconditionsKt.takeHighBits(getDelegate().nextInt(), bitCount);
    }

    @Override
    public boolean nextBoolean() {
        return getDelegate().nextBoolean();
    }

    @Override
    public byte[] nextBytes(byte[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        getDelegate().nextBytes(array);
        // The same array that was filled in place is returned, not a copy.
        return array;
    }

    @Override
    public double nextDouble() {
        return getDelegate().nextDouble();
    }

    @Override
    public float nextFloat() {
        return getDelegate().nextFloat();
    }

    @Override
    public int nextInt() {
        return getDelegate().nextInt();
    }

    @Override
    public int nextInt(int until) {
        return getDelegate().nextInt(until);
    }

    @Override
    public long nextLong() {
        return getDelegate().nextLong();
    }
}
