/*
 * Stand-in for ML Kit's barcode scanning (com.google.mlkit.vision), a native Android library that
 * cannot run here. Only the members that BarcodeProcessor calls; the decoding is handed to ZXing.
 */
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    private final String mRawValue;

    public Barcode(String rawValue) {
        mRawValue = rawValue;
    }

    public String getRawValue() {
        return mRawValue;
    }
}
