/*
 * Stand-in for ML Kit's barcode scanning (com.google.mlkit.vision), a native Android library that
 * cannot run here. Only the members that BarcodeProcessor calls; the decoding is handed to ZXing.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Hands each frame's luminance plane to ZXing and wraps the outcome in an already completed Task,
 * unlike ML Kit, which decodes on a background thread and can report several barcodes for one
 * image rather than at most one.
 */
public final class BarcodeScanning {

    public static BarcodeScanner getClient() {
        return new BarcodeScanner() {
            private final MultiFormatReader mReader = new MultiFormatReader();
            private boolean mClosed;

            @Override
            public Task<List<Barcode>> process(InputImage image) {
                if (mClosed)
                    return Tasks.forException(new IllegalStateException("scanner is closed"));
                ByteBuffer buffer = image.getByteBuffer().duplicate();
                buffer.rewind();
                byte[] luminance = new byte[image.getWidth() * image.getHeight()];
                buffer.get(luminance);
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance,
                        image.getWidth(), image.getHeight(), 0, 0, image.getWidth(),
                        image.getHeight(), false);
                try {
                    Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                    return Tasks.forResult(Collections.singletonList(new Barcode(result.getText())));
                } catch (ReaderException e) {
                    return Tasks.forResult(Collections.<Barcode>emptyList());
                } finally {
                    mReader.reset();
                }
            }

            @Override
            public void close() {
                mClosed = true;
            }
        };
    }
}
