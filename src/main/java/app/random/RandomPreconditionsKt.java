/*
 * Rejects an empty half-open range [from, until) by throwing IllegalArgumentException with a
 * shared message, with one check each for double, int and long bounds. It also offers two bit
 * helpers for drawing random numbers.
 */
package app.random;

public final class RandomPreconditionsKt {
    public static final String rangeEmptyMessage(Object from, Object until) {
        return "Random range is empty: [" + from + ", " + until + ").";
    }

    public static final void checkRangeDouble(double from, double until) {
        // Written as !(until > from), so a NaN bound makes the comparison false and also throws.
        if (!(until > from)) {
            String rangeEmptyMessage = rangeEmptyMessage(Double.valueOf(from), Double.valueOf(until));
            throw new IllegalArgumentException(rangeEmptyMessage.toString());
        }
    }

    public static final void checkRangeInt(int from, int until) {
        if (!(until > from)) {
            String rangeEmptyMessage = rangeEmptyMessage(Integer.valueOf(from), Integer.valueOf(until));
            throw new IllegalArgumentException(rangeEmptyMessage.toString());
        }
    }

    public static final void checkRangeLong(long from, long until) {
        if (!(until > from)) {
            String rangeEmptyMessage = rangeEmptyMessage(Long.valueOf(from), Long.valueOf(until));
            throw new IllegalArgumentException(rangeEmptyMessage.toString());
        }
    }

    public static final int floorLog2(int i) {
        // Gives the index of the highest set bit: 8 gives 31 - 28 = 3 and 1 gives 0, while 0 gives
        // -1 and any negative value gives 31.
        return 31 - Integer.numberOfLeadingZeros(i);
    }

    // Keeps the upper i2 bits of i; yields 0 when i2 is 0.
    public static final int takeHighBits(int i, int i2) {
        // For i2 from 1 to 32, (-i2) >> 31 is all ones, so the shifted value survives; i2 = 4
        // shifts right by 28 and leaves the top 4 bits.
        return (i >>> (32 - i2)) & ((-i2) >> 31);
    }
}
