/*
 * Stand-in for ML Kit's barcode scanning (com.google.mlkit.vision), a native Android library that
 * cannot run here. Only the members that BarcodeProcessor calls; the decoding is handed to ZXing.
 */
package com.google.mlkit.vision.common;

import java.nio.ByteBuffer;

public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final ByteBuffer mBuffer;
    private final int mWidth;
    private final int mHeight;

    private InputImage(ByteBuffer buffer, int width, int height) {
        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
    }

    /**
     * The stand-in reads NV21 alone, whose first width * height bytes are the luminance plane; a
     * QR code is found at any rotation, so the rotation is not kept.
     */
    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height,
                                            int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21)
            throw new IllegalArgumentException("unsupported image format " + format);
        return new InputImage(byteBuffer, width, height);
    }

    public ByteBuffer getByteBuffer() {
        return mBuffer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
