/*
 * Asks each ImageHeaderParser in list order for an image's orientation or type, and returns the
 * first definite answer, where -1 or UNKNOWN means the parser had none. The input can be a file
 * descriptor rewinder, an InputStream or a ByteBuffer. Each public method wraps one parser call in
 * an f or g callback, and the loops in c and g run that callback until a parser answers. Stream
 * inputs are marked once and reset after every parser, and descriptor inputs get a new stream per
 * parser, so each parser starts reading at the same position.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a {

    /**
     * Runs one orientation query against one parser; -1 means no result.
     */
    private interface f {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Runs one type query against one parser; UNKNOWN means no result.
     */
    private interface g {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Each parser gets a fresh stream over the descriptor from the rewinder's rewindAndGet(). On both the
     * success and the failure path, the stream is closed and rewindAndGet() is called again before leaving.
     */
    @RequiresApi(api = 21)
    public static int a(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool bufferPool) throws IOException {
        return c(list, new f() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream stream = null;
                int orientation;
                try {
                    // A new FileInputStream is opened for each parser and wrapped in the pooled
                    // buffered stream.
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), bufferPool);
                    orientation = imageHeaderParser.getOrientation(stream, bufferPool);
                } catch (Throwable th) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The descriptor is rewound before the error propagates, so whoever reads it
                    // next starts from the beginning.
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int b(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull final ArrayPool bufferPool) throws IOException {
        // A null stream gives -1 without consulting any parser.
        if (inputStream == null) {
            return -1;
        }
        // Every parser must re-read from the same start through mark/reset, and streams without
        // mark support are wrapped in a RecyclableBufferedInputStream.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bufferPool);
        }
        // The mark limit is in bytes, 5242880 = 5 * 1024 * 1024, and a parser that reads past it
        // can make the later reset() fail.
        inputStream.mark(5242880);
        final InputStream inputStream2 = inputStream;
        return c(list, new f() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(inputStream2, bufferPool);
                } finally {
                    // The reset runs in finally, so the next parser and the caller see the marked
                    // position even when a parser throws.
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * For example, with parsers [p1, p2] where p1 returns -1 and p2 returns 6, the result is 6 and
     * no later parser runs. An empty list gives -1, and an exception from any parser ends the loop
     * and propagates.
     */
    private static int c(@NonNull List<ImageHeaderParser> list, f orientationParser) throws IOException {
        int size = list.size();
        int i = 0;
        while (i < size) {
            int parseOrientation = orientationParser.a(list.get(i));
            if (parseOrientation != -1) {
                return parseOrientation;
            }
            i++;
        }
        return -1;
    }

    @NonNull
    @RequiresApi(api = 21)
    public static ImageHeaderParser.ImageType d(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool bufferPool) throws IOException {
        // Follows the same open, parse, close and rewind order as the descriptor orientation
        // lookup, but asks for the image type.
        return g(list, new g() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream stream = null;
                ImageHeaderParser.ImageType type;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), bufferPool);
                    type = imageHeaderParser.getType(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType e(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull ArrayPool bufferPool) throws IOException {
        // A null stream gives UNKNOWN without consulting any parser.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bufferPool);
        }
        // Uses the same mark limit and wrapping as the orientation lookup.
        inputStream.mark(5242880);
        final InputStream inputStream2 = inputStream;
        return g(list, new g() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType f(@NonNull List<ImageHeaderParser> list, @Nullable final ByteBuffer byteBuffer) throws IOException {
        // A null buffer gives UNKNOWN without consulting any parser.
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(list, new g() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                // The buffer is passed unchanged to each parser, and this wrapper does not
                // reposition it between parsers.
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    @NonNull
    private static ImageHeaderParser.ImageType g(@NonNull List<ImageHeaderParser> list, g typeParser) throws IOException {
        // For example, with parsers returning [UNKNOWN, JPEG], the result is JPEG. An empty list,
        // or parsers that all return UNKNOWN, gives UNKNOWN.
        int size = list.size();
        int i = 0;
        while (i < size) {
            ImageHeaderParser.ImageType parseType = typeParser.a(list.get(i));
            if (parseType == ImageHeaderParser.ImageType.UNKNOWN) {
                i++;
            } else {
                return parseType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
