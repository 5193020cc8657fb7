package com.google.mlkit.md.camera

import java.nio.ByteBuffer

/**
 * An interface to process the images provided by [CameraSource].
 */
interface FrameProcessor {

    /**
     * Processes a single camera frame.
     *
     *  @param data the image data
     *  @param frameMetadata the frame's metadata
     */
    fun process(data: ByteBuffer, frameMetadata: FrameMetadata)

    /**
     * Stops the processor.
     */
    fun stop()
}
