package com.google.mlkit.md

import android.content.Context
import android.content.res.Configuration

/** Utility methods for the camera screens. */
object Utils {

    @JvmStatic
    fun isPortraitMode(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
