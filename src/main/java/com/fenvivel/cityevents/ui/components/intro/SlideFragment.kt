package com.fenvivel.cityevents.ui.components.intro

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenvivel.cityevents.helpers.AndroidUtilities

/**
 * One intro slide: image, title and description, all read from its arguments so it survives
 * recreation. The colours are resource ids that the intro activity applies around it.
 */
class SlideFragment : Fragment() {
    companion object {
        const val BACKGROUND_COLOR = "background_color"
        const val BUTTONS_COLOR = "buttons_color"
        const val IMAGE = "image"
        const val TITLE = "title"
        const val DESCRIPTION = "description"
    }

    val backgroundColor get() = requireArguments().getInt(BACKGROUND_COLOR)
    val buttonsColor get() = requireArguments().getInt(BUTTONS_COLOR)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val ctx = inflater.context
        val pad = AndroidUtilities.dp(24)
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            addView(ImageView(ctx).apply {
                setImageResource(args.getInt(IMAGE))
                scaleType = ImageView.ScaleType.FIT_CENTER
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(TextView(ctx).apply {
                text = args.getString(TITLE)
                textSize = 24f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setPadding(0, pad, 0, pad / 2)
            })
            addView(TextView(ctx).apply {
                text = args.getString(DESCRIPTION)
                textSize = 16f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            })
        }
    }
}
