package com.google.mlkit.md.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import com.google.android.gms.common.images.Size
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Manages the back camera: shows its preview on a surface and hands each preview frame, as NV21
 * bytes with its [FrameMetadata], to the [FrameProcessor].
 */
@Suppress("DEPRECATION")
class CameraSource(private val context: Context) {

    private var camera: Camera? = null
    private var rotationDegrees: Int = 0
    private var frameProcessor: FrameProcessor? = null
    private val processorLock = Any()

    /** The preview size chosen when the camera started; null before. */
    var previewSize: Size? = null
        private set

    /** Opens the camera and starts the preview on the given holder; does nothing if started. */
    @Synchronized
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder) {
        if (camera != null) return
        val camera = Camera.open() ?: throw IOException("There is no back-facing camera.")
        val parameters = camera.parameters
        val size = parameters.supportedPreviewSizes?.minByOrNull {
            Math.abs(it.width - TARGET_WIDTH) + Math.abs(it.height - TARGET_HEIGHT)
        } ?: parameters.previewSize
        parameters.setPreviewSize(size.width, size.height)
        parameters.previewFormat = ImageFormat.NV21
        camera.parameters = parameters
        previewSize = Size(size.width, size.height)

        rotationDegrees = cameraRotation()
        camera.setDisplayOrientation(rotationDegrees)
        camera.setPreviewCallbackWithBuffer { data, cam -> processFrame(data, cam) }
        camera.addCallbackBuffer(ByteArray(size.width * size.height * 3 / 2))
        camera.setPreviewDisplay(surfaceHolder)
        camera.startPreview()
        this.camera = camera
    }

    /** Stops the preview and the processing, and closes the camera so that start can reopen it. */
    @Synchronized
    fun stop() {
        camera?.let {
            it.stopPreview()
            it.setPreviewCallbackWithBuffer(null)
            try {
                it.setPreviewDisplay(null)
            } catch (e: IOException) {
            }
            it.release()
        }
        camera = null
        synchronized(processorLock) {
            frameProcessor?.stop()
        }
    }

    /** Frees the camera and the processor. */
    fun release() {
        stop()
        synchronized(processorLock) {
            frameProcessor = null
        }
    }

    fun setFrameProcessor(processor: FrameProcessor) {
        synchronized(processorLock) {
            frameProcessor?.stop()
            frameProcessor = processor
        }
    }

    private fun processFrame(data: ByteArray, camera: Camera) {
        val size = previewSize ?: return
        synchronized(processorLock) {
            frameProcessor?.process(
                ByteBuffer.wrap(data),
                FrameMetadata(size.width, size.height, rotationDegrees)
            )
        }
        // The buffer goes back to the camera for the next frame.
        camera.addCallbackBuffer(data)
    }

    /** How far the camera image must turn to stand upright on the display, in degrees. */
    private fun cameraRotation(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(0, info)
        return (info.orientation - degrees + 360) % 360
    }

    companion object {
        private const val TARGET_WIDTH = 1280
        private const val TARGET_HEIGHT = 720
    }
}
