/*
 * Pins a thread-local random generator and the Kotlin helpers that check ranges and slice bits.
 * The first test shows that each thread gets its own java.util.Random, and that every draw through
 * the wrapper comes from that thread's generator in order, by seeding it and replaying the same
 * sequence on a second Random. The other two tests check exact exception messages and exact helper
 * results.
 */
package app.random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// In Robolectric's sandbox: Kotlin's Random looks for android.os.Build, and outside the sandbox
// that fails to initialize for every later test in the same JVM.
@RunWith(RobolectricTestRunner.class)
public class RandomTest {
    @Test
    public void eachThreadDrawsFromItsOwnGenerator() throws Exception {
        ThreadLocalImplRandom random = new ThreadLocalImplRandom();
        // getDelegate is called twice on this thread; assertSame shows the second call returns the
        // generator the first call made.
        java.util.Random mine = random.getDelegate();
        assertSame(mine, random.getDelegate());
        java.util.Random[] other = new java.util.Random[1];
        // The one-slot array lets the lambda hand back the other thread's generator, and join
        // makes that write visible before the asserts read it.
        Thread thread = new Thread(() -> other[0] = random.getDelegate());
        thread.start();
        thread.join();
        assertNotNull(other[0]);
        assertNotSame(mine, other[0]);

        // Both generators are seeded with 42, so each call on random must use exactly the draws
        // that the matching call on expected uses, in the same order; one extra or missing draw
        // shifts every later assert.
        mine.setSeed(42);
        java.util.Random expected = new java.util.Random(42);
        // nextBits(8) is taken as the top 8 bits of one nextInt: >>> 24 keeps bits 31 to 24,
        // giving a value from 0 to 255.
        assertEquals(expected.nextInt() >>> 24, random.nextBits(8));
        assertEquals(expected.nextInt(), random.nextInt());
        assertEquals(expected.nextInt(7), random.nextInt(7));
        byte[] want = new byte[5];
        expected.nextBytes(want);
        byte[] bytes = new byte[5];
        assertSame(bytes, random.nextBytes(bytes));
        assertArrayEquals(want, bytes);
        // Kotlin's nextInt(from, until) over a power-of-two span draws nextBits(3) here.
        assertEquals(10 + (expected.nextInt() >>> 29), random.nextInt(10, 18));
    }

    @Test
    public void emptyRangesThrowWithTheirBounds() {
        // Non-empty ranges return without throwing: [5, 6) holds one value, and [0.0, 0.5) shows
        // that a double range only needs from < until.
        RandomPreconditionsKt.checkRangeInt(5, 6);
        RandomPreconditionsKt.checkRangeLong(-1L, 0L);
        RandomPreconditionsKt.checkRangeDouble(0.0, 0.5);
        assertEquals("Random range is empty: [5, 5).", assertThrows(IllegalArgumentException.class,
                () -> RandomPreconditionsKt.checkRangeInt(5, 5)).getMessage());
        assertEquals("Random range is empty: [3, 2).", assertThrows(IllegalArgumentException.class,
                () -> RandomPreconditionsKt.checkRangeLong(3L, 2L)).getMessage());
        // NaN compares false with every number, so a range starting at NaN counts as empty, and
        // the message prints it as NaN.
        assertEquals("Random range is empty: [NaN, 1.0).", assertThrows(IllegalArgumentException.class,
                () -> RandomPreconditionsKt.checkRangeDouble(Double.NaN, 1.0)).getMessage());
    }

    @Test
    public void bitHelpers() {
        // floorLog2 rounds down, so 8 and 9 both give 3; 0 has no set bit and gives -1.
        assertEquals(3, RandomPreconditionsKt.floorLog2(8));
        assertEquals(3, RandomPreconditionsKt.floorLog2(9));
        assertEquals(-1, RandomPreconditionsKt.floorLog2(0));
        // takeHighBits keeps the top n bits, shifted down: the top 4 bits of 0xF0000001 are 0xF, n
        // = 32 keeps all of -1, and n = 0 gives 0.
        assertEquals(0xF, RandomPreconditionsKt.takeHighBits(0xF0000001, 4));
        assertEquals(-1, RandomPreconditionsKt.takeHighBits(-1, 32));
        assertEquals(0, RandomPreconditionsKt.takeHighBits(-1, 0));
        // The asserts match (high * 2^27 + low) / 2^53: high 1 and low 0 give 2^27 / 2^53 = 2^-26,
        // and with every bit set the result is the largest double below 1.0.
        assertEquals(Math.pow(2, -26), RandomDoublesKt.doubleFromBits(1, 0), 0.0);
        assertEquals(1.0 - Math.pow(2, -53), RandomDoublesKt.doubleFromBits((1 << 26) - 1, (1 << 27) - 1), 0.0);
    }
}
