package com.fenvivel.cityevents.ui.components.intro

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenvivel.cityevents.helpers.AndroidUtilities
import com.fenvivel.cityevents.ui.components.intro.animations.ViewTranslationWrapper
import kotlin.math.abs
import kotlin.math.min

/**
 * Pages through the slides given to addSlide, with back and next buttons; next on the last slide
 * calls onFinish. The screen takes the current slide's colours, blended while scrolling.
 */
open class MaterialIntroActivity : AppCompatActivity() {
    private val slides = ArrayList<SlideFragment>()
    private val colors = ArgbEvaluator()
    private var lastSlideAlphaExit = true
    private lateinit var root: LinearLayout
    private lateinit var pager: ViewPager
    private lateinit var backButton: Button
    private lateinit var nextButton: Button
    private lateinit var slidesAdapter: FragmentPagerAdapter

    lateinit var backButtonTranslationWrapper: ViewTranslationWrapper
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pad = AndroidUtilities.dp(16)

        slidesAdapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = slides.size
            override fun getItem(position: Int): Fragment = slides[position]

            // After recreation the restored slide takes the place of the one added again.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { slides[position] = it as SlideFragment }
        }

        pager = ViewPager(this).apply {
            // The slides find their container by this id, so it is kept across recreation.
            id = savedInstanceState?.getInt(PAGER_ID) ?: View.generateViewId()
            adapter = slidesAdapter
            setPageTransformer(false) { page, position ->
                if (page === slides.lastOrNull()?.view) {
                    page.alpha = if (lastSlideAlphaExit) 1 - min(1f, abs(position)) else 1f
                }
            }
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
                    showPage(position, positionOffset)

                // The end state at once, in case no scroll frames follow.
                override fun onPageSelected(position: Int) = showPage(position, 0f)
            })
        }

        backButton = Button(this).apply {
            text = "Назад"
            setTextColor(Color.WHITE)
            setOnClickListener { pager.currentItem = pager.currentItem - 1 }
        }
        nextButton = Button(this).apply {
            text = "Далее"
            setTextColor(Color.WHITE)
            setOnClickListener {
                if (pager.currentItem == slides.size - 1) onFinish() else pager.currentItem = pager.currentItem + 1
            }
        }
        backButtonTranslationWrapper = ViewTranslationWrapper(backButton)

        root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(LinearLayout(context).apply {
                setPadding(pad, pad, pad, pad)
                addView(backButton)
                addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
                addView(nextButton)
            })
        }
        setContentView(root)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showPage(pager.currentItem, 0f)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PAGER_ID, pager.id)
    }

    fun addSlide(slide: SlideFragment) {
        slides.add(slide)
        slidesAdapter.notifyDataSetChanged()
    }

    fun enableLastSlideAlphaExitTransition(enabled: Boolean) {
        lastSlideAlphaExit = enabled
    }

    /**
     * Called when next is pressed on the last slide.
     */
    open fun onFinish() {}

    /**
     * Blends the colours of the slide at position and the next one by offset; the back button
     * comes in as the first slide is left and is hidden while it is shown.
     */
    private fun showPage(position: Int, offset: Float) {
        if (slides.isEmpty()) return
        val slide = slides[position]
        val next = slides[min(position + 1, slides.size - 1)]
        root.setBackgroundColor(blend(slide.backgroundColor, next.backgroundColor, offset))
        val buttonsColor = blend(slide.buttonsColor, next.buttonsColor, offset)
        backButton.setBackgroundColor(buttonsColor)
        nextButton.setBackgroundColor(buttonsColor)
        backButton.visibility = if (position == 0 && offset == 0f) View.INVISIBLE else View.VISIBLE
        backButtonTranslationWrapper.enterTranslate(if (position == 0) offset else 1f)
    }

    private fun blend(from: Int, to: Int, fraction: Float) =
        colors.evaluate(fraction, ContextCompat.getColor(this, from), ContextCompat.getColor(this, to)) as Int

    private companion object {
        const val PAGER_ID = "pager_id"
    }
}
