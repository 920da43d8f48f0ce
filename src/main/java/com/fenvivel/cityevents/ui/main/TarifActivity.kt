/*
 * Shows a swipeable pager of pages supplied by TarifAdapter, which also acts as the pager's page
 * transformer.
 */
package com.fenvivel.cityevents.ui.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.fenvivel.cityevents.ui.adapters.TarifAdapter

class TarifActivity : AppCompatActivity() {

    companion object {
        val PAGES = 3
        /**
         * Integer division puts the start on the middle page: 3 / 2 gives index 1.
         */
        var FIRST_PAGE = PAGES/2
            private set
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ViewPager(this).apply {

                // The fragment pages are attached by the pager's id.
                id = View.generateViewId()
                overScrollMode = View.OVER_SCROLL_NEVER
                adapter = TarifAdapter(this@TarifActivity, supportFragmentManager)
                // The adapter must implement ViewPager.PageTransformer, or this cast throws
                // ClassCastException.
                setPageTransformer(false, adapter as ViewPager.PageTransformer)
                currentItem = FIRST_PAGE
                // A limit of PAGES keeps every page on either side alive, so none are rebuilt
                // while swiping.
                offscreenPageLimit = PAGES
                // A negative margin of 300 pixels makes neighbouring pages overlap the current
                // one.
                pageMargin = -300
        }.let { setContentView(it) }
    }
}
