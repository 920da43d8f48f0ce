package com.fenvivel.cityevents.ui.adapters

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenvivel.cityevents.helpers.AndroidUtilities
import com.fenvivel.cityevents.ui.main.TarifActivity
import kotlin.math.abs
import kotlin.math.min

/**
 * The tariff pages, one card each. As the page transformer it scales pages down as they move
 * away from the centre, so the neighbours showing beside the current page stand smaller.
 */
class TarifAdapter(activity: TarifActivity, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), ViewPager.PageTransformer {

    override fun getCount() = TarifActivity.PAGES

    override fun getItem(position: Int): Fragment =
        PageFragment().apply { arguments = Bundle().apply { putInt(NUMBER, position + 1) } }

    override fun transformPage(page: View, position: Float) {
        val scale = 1 - 0.15f * min(1f, abs(position))
        page.scaleX = scale
        page.scaleY = scale
        // The centre page is drawn over the neighbours it overlaps.
        page.translationZ = -abs(position)
    }

    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val card = CardView(inflater.context).apply {
                radius = AndroidUtilities.dp(8).toFloat()
                cardElevation = AndroidUtilities.dp(4).toFloat()
                addView(TextView(context).apply {
                    text = "Тариф ${requireArguments().getInt(NUMBER)}"
                    textSize = 24f
                    setTypeface(typeface, Typeface.BOLD)
                    gravity = Gravity.CENTER_HORIZONTAL
                    setPadding(0, AndroidUtilities.dp(24), 0, 0)
                }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            }
            return FrameLayout(inflater.context).apply {
                addView(card, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    val margin = AndroidUtilities.dp(48)
                    setMargins(margin, margin, margin, margin)
                })
            }
        }
    }

    private companion object {
        const val NUMBER = "number"
    }
}
