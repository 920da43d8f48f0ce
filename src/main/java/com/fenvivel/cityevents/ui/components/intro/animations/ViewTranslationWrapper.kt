package com.fenvivel.cityevents.ui.components.intro.animations

import android.view.View

/**
 * Holds the translation a view gets as it comes in; nothing happens until one is set.
 */
class ViewTranslationWrapper(private val view: View) {
    private var enterTranslation: IViewTranslation? = null

    fun setEnterTranslation(translation: IViewTranslation) {
        enterTranslation = translation
    }

    fun enterTranslate(percentage: Float) {
        enterTranslation?.translate(view, percentage)
    }
}
