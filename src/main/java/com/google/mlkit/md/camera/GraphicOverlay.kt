package com.google.mlkit.md.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A view drawn over the camera preview; it learns the preview's size from the camera source so
 * that what it draws can be scaled to the preview.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var previewWidth: Int = 0
    private var previewHeight: Int = 0

    fun setCameraInfo(cameraSource: CameraSource) {
        val size = cameraSource.previewSize ?: return
        previewWidth = size.width
        previewHeight = size.height
    }

    /** Removes what was drawn and redraws. */
    fun clear() {
        postInvalidate()
    }
}
