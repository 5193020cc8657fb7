/*
 * Shows a live camera preview inside a FrameLayout and drives barcode scanning from it. start()
 * checks the camera permission, creates a CameraSource, attaches a BarcodeProcessor fed by a
 * WorkflowModel and sets the state to DETECTING. The camera itself starts only once a start has
 * been requested and the surface exists, whichever happens second, through startIfReady().
 * onLayout scales the SurfaceView to cover the view at the preview's aspect ratio, and restarts
 * the camera when the orientation differs from the one it was created in. The view is its own
 * LifecycleOwner, so the workflow observers follow the registry events sent by start, resume,
 * pause, stop and detach.
 */
package com.google.mlkit.md.camera

import ae.api
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.velveto.android.app.di.App
import com.velveto.android.app.mainscreen.MainActivity
import com.velveto.android.app.utils.Constants
import com.velveto.android.app.utils.permisson.PermissionsUtils
import com.google.android.gms.common.images.Size
import com.google.mlkit.md.Utils
import com.google.mlkit.md.barcodedetection.BarcodeProcessor
import com.google.mlkit.md.camera.WorkflowModel.WorkflowState
import java.io.IOException
import java.util.Objects

/**
 * Preview the camera image in the screen.
 */
class CameraSourcePreview(context: Context) : FrameLayout(context), LifecycleOwner {

    private val surfaceView: SurfaceView
    /**
     * Set by start() and cleared once startIfReady() has started the camera, or by stop();
     * together with surfaceAvailable it gates the camera start.
     */
    private var startRequested: Boolean = false
    /**
     * Follows the holder callbacks, because the camera cannot start on a surface that does not
     * exist yet.
     */
    private var surfaceAvailable: Boolean = false
    private var cameraSource: CameraSource? = null

    private var overlay: GraphicOverlay? = null

    private var workflowModel: WorkflowModel? = null
    /**
     * Last workflow state the observer acted on, used to skip repeated emissions; resetting it to
     * NOT_STARTED lets the next DETECTING be handled again.
     */
    private var currentWorkflowState: WorkflowState? = null

    private val mLifecycleRegistry = LifecycleRegistry(this)
    /**
     * Orientation recorded when the camera was created; onLayout compares it with the current
     * orientation to decide whether to restart.
     */
    private var isCameraCreatedInPortrait: Boolean = false

    /**
     * Starts at 0x0 and is replaced in onLayout by the camera's preview size, or by 1x1 when none
     * is known, which keeps the aspect ratio free of a division by zero.
     */
    private var cameraPreviewSize = Size(0, 0)

    /**
     * The permission dialog is requested at most once per view; later start() calls without
     * permission just return.
     */
    private var hasAskedCameraPermission = false

    var mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    /**
     * Surface creation can arrive before or after start(), so it retries startIfReady(); an
     * IOException from the camera start is only logged.
     */
    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(surface: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Log.e(TAG, "Could not start camera source.", e)
            }

        }

        override fun surfaceDestroyed(surface: SurfaceHolder) {
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    /**
     * Without the camera permission this returns before touching the camera or the lifecycle, and
     * onRequestPermissionsResult calls it again once the permission is granted. While a
     * CameraSource exists it also returns early, so the setup below runs once per camera creation.
     */
    fun start() {
        if (ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!hasAskedCameraPermission) {
                PermissionsUtils.requestCameraPermission(MainActivity.mainActivity, Constants.SCAN_CAMERA_REQUEST_CODE)
                hasAskedCameraPermission = true
            }
            return
        } else {
            if (cameraSource != null) return // già in run

            try {
                cameraSource = CameraSource(App.getContext())
            } catch (e: Exception) {
                // non posso attivare la fotocamera
                return
            }
        }

        // Recorded before the layout pass at the end, so that onLayout compares against this
        // camera's orientation.
        isCameraCreatedInPortrait = Utils.isPortraitMode(App.getContext())
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)

        setUpWorkflowModel()
        // Reset so the observer does not treat the DETECTING set below as a repeat of an earlier
        // state.
        currentWorkflowState = WorkflowState.NOT_STARTED
        cameraSource?.setFrameProcessor(BarcodeProcessor(workflowModel!!))
        workflowModel?.setWorkflowState(WorkflowState.DETECTING)

        startRequested = true
        startIfReady()

        onLayout(true, left, top, right, bottom)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Other request codes are ignored, and the permission is read again directly rather than
        // from grantResults.
        if (requestCode == Constants.SCAN_CAMERA_REQUEST_CODE && ContextCompat.checkSelfPermission(MainActivity.mainActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            start()
        }
    }


    /**
     * start() does nothing while a camera exists; a fresh BarcodeProcessor is then attached and
     * DETECTING is pushed again.
     */
    fun resume() {
        start()
        workflowModel?.markCameraFrozen()
        currentWorkflowState = WorkflowState.NOT_STARTED
        cameraSource?.setFrameProcessor(BarcodeProcessor(workflowModel!!))
        workflowModel?.setWorkflowState(WorkflowState.DETECTING)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    /**
     * Only freezes the preview through the workflow model; the CameraSource stays alive until
     * stop().
     */
    fun pause() {
        currentWorkflowState = WorkflowState.NOT_STARTED
        stopCameraPreview()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    /**
     * Releases the camera and clears startRequested so that a later surfaceCreated cannot restart
     * it; a new camera needs another start().
     */
    fun stop() {
        if (cameraSource != null) {
            cameraSource?.stop()
            cameraSource = null
            startRequested = false
        }
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        // Both flags are needed, because start() may run before the surface exists and
        // surfaceCreated may fire before start().
        if (!(startRequested && surfaceAvailable)) return

        cameraSource?.start(surfaceView.getHolder())

        this.requestLayout() // Kicks off to call onLayout().
        if (overlay != null) {
            cameraSource?.let {
                overlay?.setCameraInfo(it)
            }
            overlay?.clear()
        }

        // Cleared so later layouts and surface callbacks do not start the camera a second time.
        startRequested = false

        // Lay out again now that the camera has been started.
        onLayout(true, this.left, this.top, this.right, this.bottom)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (isCameraCreatedInPortrait != Utils.isPortraitMode(context)) {
            stop()
            start()
        }

        // With no camera yet the method returns here, which skips the child layout and the start
        // attempt.
        cameraSource?.let {
            val width = right - left
            val height = bottom - top
            cameraPreviewSize = it.previewSize ?: Size(1, 1)


            val containerAspectRatio = width.toFloat() / height.toFloat()
            // In portrait the ratio is height over width, turning the reported preview size around
            // to match the screen orientation.
            val cameraAspectRatio = if (Utils.isPortraitMode(context))
                cameraPreviewSize.height.toFloat() / cameraPreviewSize.width.toFloat()
            else
                cameraPreviewSize.width.toFloat() / cameraPreviewSize.height.toFloat()

            var newWidth: Float
            var newHeight: Float
            // The surface is scaled to cover the container and centred, so the overflow is
            // cropped. Example: container 1080x2160 (0.5), camera 0.5625 gives newWidth 1215 and
            // offsetX 67.5, so the surface spans -67 to 1147.
            if(containerAspectRatio < cameraAspectRatio){
                //centra orizzontalmente
                newWidth = cameraAspectRatio * height
                newHeight = height.toFloat()
            }else{
                //centra verticalmente
                newHeight = width / cameraAspectRatio
                newWidth = width.toFloat()
            }

            // Each offset is half the overflow on one axis; one of them is zero because the other
            // dimension equals the container's.
            val offsetX = ( newWidth - width) / 2f
            val offsetY = ( newHeight - height) / 2f


            surfaceView.layout(-offsetX.toInt(), -offsetY.toInt(), (newWidth-offsetX).toInt(), (newHeight-offsetY).toInt())

        } ?: return

        val count = childCount
        for (i in 0 until count) {
            if (getChildAt(i) != surfaceView) {
                this.layout(0, 0, right - left, bottom - top)
            }
        }

        try {
            startIfReady()
        } catch (e: IOException) {
            Log.e(TAG, "Could not start camera source.", e)
        }

    }

    /**
     * The model is created only once; its observers are bound to this view's lifecycle, so
     * LiveData delivers values to them only while the registry is at least STARTED.
     */
    private fun setUpWorkflowModel() {
        if (workflowModel != null) {
            return
        }

        workflowModel = WorkflowModel(MainActivity.mainActivity.application)

        // Observes the workflow state changes and updates the camera preview state.
        workflowModel?.workflowState?.observe(this, Observer { workflowState ->
            if (workflowState == null || Objects.equals(currentWorkflowState, workflowState)) {
                return@Observer
            }

            currentWorkflowState = workflowState

            // DETECTING and CONFIRMING mark the camera live, SEARCHING, DETECTED and SEARCHED
            // freeze it, and other states change nothing.
            when (workflowState) {
                WorkflowState.DETECTING, WorkflowState.CONFIRMING -> {
                    startCameraPreview()
                }

                WorkflowState.SEARCHING -> {
                    stopCameraPreview()
                }

                WorkflowState.DETECTED, WorkflowState.SEARCHED -> {
                    stopCameraPreview()
                }

                else -> {}
            }
        })

        // Each non-null barcode is passed on with this view's id, with an empty string sent when
        // the raw value is null.
        workflowModel?.detectedBarcode?.observe(this, Observer { barcode ->
            if(barcode != null) {
                api.onScanQR(id, barcode.rawValue ?: "")
            }
        })
    }

    /**
     * Does nothing without a model or a camera, or when the model already reports the camera as
     * live.
     */
    private fun startCameraPreview() {
        val workflowModel = this.workflowModel ?: return
        val cameraSource = this.cameraSource ?: return
        if (!workflowModel.isCameraLive) {
            try {
                workflowModel.markCameraLive()
            } catch (e: IOException) {
                Log.e(TAG, "Failed to start camera preview!", e)
                // On failure the camera is released and dropped, so the next start() creates a new
                // one.
                cameraSource.release()
                this.cameraSource = null
            }

        }
    }

    /**
     * Freezes the camera only if the model reports it live, so repeated pauses and state changes
     * are harmless.
     */
    private fun stopCameraPreview() {
        val workflowModel = this.workflowModel ?: return
        if (workflowModel.isCameraLive) {
            workflowModel.markCameraFrozen()
        }
    }


    /**
     * Leaving the window stops the camera and moves the lifecycle to DESTROYED, which removes the
     * LiveData observers bound to this view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    companion object {
        private const val TAG = "CameraSourcePreview"
    }

    init {

        surfaceView = SurfaceView(context)
        surfaceView.holder.addCallback(SurfaceCallback())
        this.addView(surfaceView)
        // Created with the view, so that attaching it after start() does not move the lifecycle
        // back below STARTED and silence the workflow's observers.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }
}
