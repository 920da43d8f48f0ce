/*
 * Offers seven visitor-count ranges as text rows in an AdapterView, chosen by position. getView
 * maps positions 0 to 6 to fixed range labels and builds a new themed TextView on each call.
 * getItem and getItemId both return the position itself.
 */
package com.fenvivel.cityevents.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.ui.helpers.CityEvents
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.themedTextView

/**
 * TextView Adapter of List view of possible visitors
 */
class VisitorAdapter : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): TextView {
        return with(AnkoContext.create(CityEvents.context, this)) {
            themedTextView(
                when(position){
                    0 -> "до 10"
                    1 -> "10-40"
                    2 -> "40-100"
                    3 -> "100-250"
                    4 -> "250-500"
                    5 -> "500-1000"
                    6 -> "больше 1000"
                    else -> {
                        throw Exception("Неизвестный параметр")
                    }
                }, R.style.AppTheme
            ) {
                textSize = 20F
                horizontalPadding = dip(5)
            }
        }
    }

    override fun getItem(position: Int): Int{
        // The selected item is the range index, not the label text. For example, the 40-100 row
        // gives 2.
        return position
    }

    override fun getItemId(position: Int): Long{
        return position.toLong()
    }

    override fun getCount(): Int{
        return 7
    }
}
