package com.fenvivel.cityevents.ui.helpers

import android.view.Gravity
import android.widget.FrameLayout

object LayoutHelper {

    /**
     * Sizes are in pixels; -1 and -2 stand for match parent and wrap content.
     */
    fun createFrame(width: Int, height: Int, gravity: Int = Gravity.NO_GRAVITY): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(width, height, gravity)
}
