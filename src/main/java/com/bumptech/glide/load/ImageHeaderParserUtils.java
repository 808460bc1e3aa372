/*
 * Asks an ordered list of ImageHeaderParser instances for an image's orientation or type, reading
 * from a ByteBuffer, an InputStream or a ParcelFileDescriptorRewinder. Each public entry wraps its
 * source in a callback that runs one parser and then puts the source back at its start.
 * getOrientationInternal or getTypeInternal then tries the parsers in list order and returns the
 * first answer other than -1 or UNKNOWN. Because all parsers read the same source, the rewind
 * after every attempt, on success or failure, lets the next parser begin at the start.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * An implementation runs one parser and must leave the source rewound whether the parser
     * returns or throws.
     */
    public interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }

    public interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * An empty list, or one where every parser returns -1, yields -1. An exception from a parser
     * stops the loop and propagates, so later parsers are not asked.
     */
    public static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader callback) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int parseOrientation = callback.getOrientationAndRewind(parsers.get(i));
            if (parseOrientation != -1) {
                return parseOrientation;
            }
        }
        return -1;
    }

    /**
     * Works as the first-hit search for type. If the first parser answers UNKNOWN and the second a
     * known type, that type is returned and any third parser is never asked.
     */
    public static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parseType = callback.getTypeAndRewind(parsers.get(i));
            if (parseType != ImageHeaderParser.ImageType.UNKNOWN) {
                return parseType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer, final ArrayPool byteArrayPool) throws IOException {
        // A null buffer gives -1 without asking any parser.
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    // Runs in finally, so the buffer returns to its start even when the parser
                    // throws, for the next parser and for the caller.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // Reset needs mark support. Otherwise the stream is wrapped in a buffered stream that uses
        // byteArrayPool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream finalIs = is;
        // Lets every parser read up to 5 MB before the stream is reset for the next one.
        finalIs.mark(5242880);
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    // Returns to the mark set above before the next parser. If a parser read past
                    // the 5 MB limit, the mark may no longer be valid and reset can throw
                    // IOException.
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Takes no null check. Each attempt opens a fresh buffered stream over the descriptor, so
     * parsers never share a stream position.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                int parseResult;
                try {
                    // The descriptor is rewound before opening, so each parser reads the file from
                    // offset 0.
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    parseResult = parser.getOrientation(stream, byteArrayPool);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // The success path repeats the same release and rewind, so the caller and the next
                // parser find the descriptor at its start.
                stream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return parseResult;
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            // A null buffer is unreadable and yields UNKNOWN at once.
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream finalIs = is;
        // Uses the same 5 MB mark as the orientation stream version. Every parser shares this one
        // stream and is reset back to this point.
        finalIs.mark(5242880);
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Mirrors the orientation descriptor version: each parser gets a new stream, opened after a
     * rewind, then released and rewound again.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                ImageHeaderParser.ImageType parseResult;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    parseResult = parser.getType(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // Release and rewind happen here only after a normal return; the catch block above
                // covers the throwing path.
                stream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return parseResult;
            }
        });
    }
}
