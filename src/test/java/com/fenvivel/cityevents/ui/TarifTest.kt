/*
 * Robolectric test of TarifActivity's pager, found as the first child of the content view. It must
 * open on the middle of three pages, show that page at full scale with smaller neighbours peeking
 * in from both sides, and jump to either end page.
 */
package com.fenvivel.cityevents.ui

import androidx.viewpager.widget.ViewPager
import com.fenvivel.cityevents.idle
import com.fenvivel.cityevents.texts
import com.fenvivel.cityevents.ui.main.TarifActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TarifTest {

    @Test
    fun opensOnTheMiddlePageWithSmallerNeighboursAndSwipes() {
        val activity = Robolectric.buildActivity(TarifActivity::class.java).setup().visible().get()
        val pager = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf("Тариф 1", "Тариф 2", "Тариф 3"), texts(pager).sorted())

        // Sorted by left edge so pages[0..2] follow page position, whatever order the children
        // were added in.
        val pages = (0 until pager.childCount).map { pager.getChildAt(it) }.sortedBy { it.left }
        assertEquals(1f, pages[1].scaleX, 0.01f)
        assertTrue(pages[0].scaleX < 1f && pages[2].scaleX < 1f)
        // Both outer pages must overlap the visible window, which runs from scrollX to scrollX +
        // width.
        assertTrue(pages[0].right > pager.scrollX && pages[2].left < pager.scrollX + pager.width)

        pager.setCurrentItem(2, false)
        idle()
        assertEquals(2, pager.currentItem)
        pager.setCurrentItem(0, false)
        assertEquals(0, pager.currentItem)
    }
}
