package com.fenvivel.cityevents.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.fenvivel.cityevents.ui.helpers.CityEvents
import java.io.File

object AndroidUtilities {

    /**
     * Converts dp to whole pixels at the screen's density.
     */
    fun dp(value: Int): Int = Math.round(value * CityEvents.context.resources.displayMetrics.density)

    fun generateViewId(): Int = View.generateViewId()

    /**
     * Null when the file is missing or is not an image.
     */
    fun getBitmapFromFile(file: File): Bitmap? = if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
}
