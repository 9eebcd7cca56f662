package ai.muna.muna.types;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Image with 8-bit channels.
 */
public final class Image {

    // Properties
    /**
     * Pixel data, `A8` or `RGBA8888`.
     */
    @NonNull
    public final ByteBuffer data;

    /**
     * Image width.
     */
    public final int width;

    /**
     * Image height.
     */
    public final int height;

    /**
     * Image channels, 1 or 4.
     */
    public final int channels;

    // Initializers
    /**
     * Create an image.
     * @param data Pixel data.
     * @param width Image width.
     * @param height Image height.
     * @param channels Image channels.
     */
    public Image(@NonNull ByteBuffer data, int width, int height, int channels) {
        // The buffer is kept as given, so its position and any later writes are shared with the
        // caller.
        this.data = data;
        this.width = width;
        this.height = height;
        this.channels = channels;
    }

    // APIs
    /**
     * Create an image from an `ALPHA_8` or `ARGB_8888` bitmap.
     * @param bitmap Bitmap.
     * @return Image with the bitmap's pixels.
     */
    @NonNull
    public static Image fromBitmap(@NonNull Bitmap bitmap) {
        // For 3x2 ARGB_8888, getByteCount is 3 * 2 * 4 = 24 bytes.
        final ByteBuffer data = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(data);
        // copyPixelsToBuffer leaves the position at the end, so it is rewound for readers to start
        // at byte 0.
        data.rewind();
        // Only ALPHA_8 counts as 1 channel; every other config is reported as 4.
        final int channels = bitmap.getConfig() == Bitmap.Config.ALPHA_8 ? 1 : 4;
        return new Image(data, bitmap.getWidth(), bitmap.getHeight(), channels);
    }
}
