package com.fenvivel.cityevents.ui.components.intro

import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * Collects a slide's colours, image and texts and builds its SlideFragment.
 */
class SlideFragmentBuilder {
    private val args = Bundle()

    fun backgroundColor(@ColorRes color: Int) = apply { args.putInt(SlideFragment.BACKGROUND_COLOR, color) }
    fun buttonsColor(@ColorRes color: Int) = apply { args.putInt(SlideFragment.BUTTONS_COLOR, color) }
    fun image(@DrawableRes image: Int) = apply { args.putInt(SlideFragment.IMAGE, image) }
    fun title(title: String) = apply { args.putString(SlideFragment.TITLE, title) }
    fun description(description: String) = apply { args.putString(SlideFragment.DESCRIPTION, description) }

    fun build() = SlideFragment().apply { arguments = Bundle(args) }
}
