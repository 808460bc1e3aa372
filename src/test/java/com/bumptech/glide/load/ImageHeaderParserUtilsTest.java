/*
 * Runs ImageHeaderParserUtils with Glide's DefaultImageHeaderParser and a scripted Fake over three
 * inputs: a ByteBuffer, an InputStream, and a ParcelFileDescriptorRewinder over a temp file. The
 * tests check that every input gives the orientation and type read from two small fixed images,
 * and that parsers are tried in list order with each later one still seeing the data from its
 * start. They also check that null input or an empty list gives -1 or UNKNOWN without calling a
 * parser, and that a throwing parser ends the search with the buffer rewound.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {
    // A JPEG whose EXIF segment gives orientation 6 (rotate 90).
    private static final byte[] JPEG = bytes(
            0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x22,
            'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08,
            0x00, 0x01,
            0x01, 0x12, 0x00, 0x03, 0x00, 0x00, 0x00, 0x01, 0x00, 0x06, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0xFF, 0xD9);
    // A PNG signature and IHDR header, colour type 2 (RGB, no alpha).
    private static final byte[] PNG = bytes(
            0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A,
            0x00, 0x00, 0x00, 0x0D, 'I', 'H', 'D', 'R',
            0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x02, 0x00, 0x00, 0x00);

    /**
     * The pool lends byte arrays to the buffered streams and to the real parser.
     */
    private final ArrayPool pool = new LruArrayPool();
    private final ImageHeaderParser glide = new DefaultImageHeaderParser();
    /**
     * rewinder() adds every rewinder it makes to this list, so closeDescriptors can call cleanup
     * on each one after the test.
     */
    private final List<ParcelFileDescriptorRewinder> rewinders = new ArrayList<>();

    @After
    public void closeDescriptors() {
        for (ParcelFileDescriptorRewinder rewinder : rewinders) {
            rewinder.cleanup();
        }
    }

    @Test
    public void orientationFromBufferStreamAndDescriptor() throws IOException {
        List<ImageHeaderParser> parsers = Collections.singletonList(glide);
        // The same JPEG read three ways must give 6 every time, so no input path loses or skips
        // header bytes.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, ByteBuffer.wrap(JPEG), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(JPEG), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, rewinder(JPEG), pool));
    }

    @Test
    public void typeFromBufferStreamAndDescriptor() throws IOException {
        List<ImageHeaderParser> parsers = Collections.singletonList(glide);
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(PNG)));
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, new ByteArrayInputStream(JPEG), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, rewinder(PNG), pool));
    }

    @Test
    public void parsersAreAskedInOrderFromTheStartOfTheData() throws IOException {
        // The Fake reads 4 bytes and then answers -1 or UNKNOWN, so the real parser after it only
        // succeeds if the input was rewound or reset to its start.
        List<ImageHeaderParser> parsers = Arrays.asList(new Fake(-1, ImageType.UNKNOWN), glide);
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, ByteBuffer.wrap(JPEG), pool));
        // An unmarkable stream takes the wrapping branch, so reset() acts on the
        // RecyclableBufferedInputStream and not on the caller's stream.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, unmarkable(JPEG), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(PNG)));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, unmarkable(PNG), pool));
        // The first answer other than -1 or UNKNOWN ends the search, even though the real parser
        // would give 6 or PNG; GIF for PNG bytes shows the answer is not checked against the data.
        parsers = Arrays.asList(new Fake(3, ImageType.GIF), glide);
        assertEquals(3, ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(JPEG), pool));
        assertEquals(ImageType.GIF, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(PNG)));
    }

    @Test
    public void nullInputOrNoParserGivesUnknown() throws IOException {
        // With both answers null, the Fake throws on every call, and calls counts every attempt.
        Fake failing = new Fake(null, null);
        List<ImageHeaderParser> parsers = Collections.singletonList(failing);
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (ByteBuffer) null, pool));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, pool));
        assertSame(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, null));
        assertSame(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (InputStream) null, pool));
        // Zero calls confirms that null input returns before any parser is asked.
        assertEquals(0, failing.calls);
        List<ImageHeaderParser> none = Collections.emptyList();
        // The descriptor overloads have no null check, so they are tested with an empty list
        // instead: the loop never runs and no stream is opened.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(none, rewinder(JPEG), pool));
        assertSame(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(none, rewinder(PNG), pool));
    }

    @Test
    public void parserExceptionStopsTheSearch() throws IOException {
        Fake failing = new Fake(null, null);
        // Each search stops at its first exception, so the two searches add up to 2 calls; if the
        // search went on after the exception, the total would be 4.
        List<ImageHeaderParser> parsers = Arrays.asList(failing, failing);
        ByteBuffer buffer = ByteBuffer.wrap(JPEG);
        // Reading one byte moves the position to 1; the finally rewind leaves it at 0 after the
        // throw.
        buffer.get();
        assertThrows(IOException.class, () -> ImageHeaderParserUtils.getOrientation(parsers, buffer, pool));
        assertEquals(0, buffer.position());
        // The descriptor path releases its stream and rewinds, then rethrows the parser's
        // IOException.
        assertThrows(IOException.class, () -> ImageHeaderParserUtils.getType(parsers, rewinder(PNG), pool));
        assertEquals(2, failing.calls);
    }

    private static InputStream unmarkable(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    private ParcelFileDescriptorRewinder rewinder(byte[] data) throws IOException {
        // The bytes are written to a real file, which is then opened read-only, so the descriptor
        // path reads through a FileInputStream.
        File file = File.createTempFile("header", ".img");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        ParcelFileDescriptorRewinder rewinder =
                new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        rewinders.add(rewinder);
        return rewinder;
    }

    /**
     * Each int is narrowed to a byte, so values such as 0xFF can be listed without casts; (byte)
     * 0xFF is -1.
     */
    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return data;
    }

    /** Reads a few header bytes, then gives fixed answers, or throws where it has none. */
    private static final class Fake implements ImageHeaderParser {
        private final Integer orientation;
        private final ImageType type;
        /**
         * Counts every answer across all four methods, including the ones that throw.
         */
        private int calls;

        Fake(Integer orientation, ImageType type) {
            this.orientation = orientation;
            this.type = type;
        }

        /**
         * A null answer becomes an IOException, so new Fake(null, null) fails on every call.
         */
        private <T> T answer(T value) throws IOException {
            calls++;
            if (value == null) {
                throw new IOException("bad header");
            }
            return value;
        }

        @Override
        public ImageType getType(InputStream is) throws IOException {
            // Reading ahead before answering moves the stream, so the code under test must reset
            // it before the next parser.
            is.read(new byte[4]);
            return answer(type);
        }

        @Override
        public ImageType getType(ByteBuffer byteBuffer) throws IOException {
            byteBuffer.getInt();
            return answer(type);
        }

        @Override
        public int getOrientation(InputStream is, ArrayPool byteArrayPool) throws IOException {
            is.read(new byte[4]);
            return answer(orientation);
        }

        @Override
        public int getOrientation(ByteBuffer byteBuffer, ArrayPool byteArrayPool) throws IOException {
            byteBuffer.getInt();
            return answer(orientation);
        }
    }
}
