package app.random;

public final class RandomDoublesKt {
    // Joins 26 high bits and 27 low bits into a double in [0, 1) by dividing by 2^53.
    public static final double doubleFromBits(int highBits, int lowBits) {
        // Example: highBits 1 and lowBits 0 give 2^27 / 2^53 = 2^-26.
        return ((((long) highBits) << 27) + ((long) lowBits)) / 9.007199254740992E15;
    }
}
