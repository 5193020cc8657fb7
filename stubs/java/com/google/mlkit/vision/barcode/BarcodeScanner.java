/*
 * Stand-in for ML Kit's barcode scanning (com.google.mlkit.vision), a native Android library that
 * cannot run here. Only the members that BarcodeProcessor calls; the decoding is handed to ZXing.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public interface BarcodeScanner extends Closeable {
    Task<List<Barcode>> process(InputImage image);

    @Override
    void close();
}
