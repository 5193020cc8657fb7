package com.google.mlkit.md.camera

/** Metadata info of a camera frame: its size, and its rotation in degrees. */
class FrameMetadata(val width: Int, val height: Int, val rotation: Int)
