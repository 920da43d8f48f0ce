package com.fenvivel.cityevents.ui.components.intro.animations

import android.view.View

/**
 * Moves or fades a view by how far a transition has gone (0 to 1).
 */
interface IViewTranslation {
    fun translate(view: View, percentage: Float)
}
