package com.google.mlkit.md.barcodedetection

import com.google.mlkit.md.camera.FrameMetadata
import com.google.mlkit.md.camera.FrameProcessor
import com.google.mlkit.md.camera.WorkflowModel
import com.google.mlkit.md.camera.WorkflowModel.WorkflowState
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import java.nio.ByteBuffer

/** A processor to run the barcode detector on the frames while the camera is live. */
class BarcodeProcessor(private val workflowModel: WorkflowModel) : FrameProcessor {

    private val scanner = BarcodeScanning.getClient()

    override fun process(data: ByteBuffer, frameMetadata: FrameMetadata) {
        if (!workflowModel.isCameraLive) return
        val image = InputImage.fromByteBuffer(
            data, frameMetadata.width, frameMetadata.height, frameMetadata.rotation,
            InputImage.IMAGE_FORMAT_NV21
        )
        scanner.process(image).addOnSuccessListener { barcodes ->
            // The first detection freezes the camera, so frames already on their way report
            // nothing more.
            val barcode = barcodes.firstOrNull() ?: return@addOnSuccessListener
            if (!workflowModel.isCameraLive) return@addOnSuccessListener
            workflowModel.setWorkflowState(WorkflowState.DETECTED)
            workflowModel.detectedBarcode.value = barcode
        }
    }

    override fun stop() {
        scanner.close()
    }
}
