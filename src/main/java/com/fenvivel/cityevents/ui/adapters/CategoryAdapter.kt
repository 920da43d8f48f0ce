/*
 * Supplies nine fixed categories to an AdapterView, each shown as an icon and a label. The
 * position is the only key: getItem reads the list at that index, getItemId returns the position
 * itself, and getView builds a horizontal row with Anko from the category at that position, using
 * the app-wide context.
 */
package com.fenvivel.cityevents.ui.adapters

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.models.Category
import com.fenvivel.cityevents.ui.helpers.CityEvents
import com.fenvivel.cityevents.ui.helpers.LayoutHelper
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.wrapContent

/**
 * Adapter of List view of Category Items
 */

class CategoryAdapter : BaseAdapter() {
    /**
     * This order sets each category's position, and so its item id, since getItem and getView both
     * index this list.
     */
    private val categoryList: List<Category> = arrayListOf<Category>(
        Category(R.drawable.competition, "Соревнования"),
        Category(R.drawable.dance, "Танцы"),
        Category(R.drawable.food, "Еда"),
        Category(R.drawable.hot, "Особое"),
        Category(R.drawable.meeting, "Встреча"),
        Category(R.drawable.music, "Музыка"),
        Category(R.drawable.politics, "Политика"),
        Category(R.drawable.religion, "Религия"),
        Category(R.drawable.sport, "Спорт")
    )

    override fun getItem(position: Int): Category {
        return categoryList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // This count must match the nine entries in categoryList. If an entry is added or removed,
        // this number has to change too, or entries go unshown or the list is indexed past its
        // end.
        return 9
    }

    @SuppressLint("SetTextI18n", "ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): LinearLayout {
        // A new row is built on every call and convertView is not reused, which is what the
        // ViewHolder lint suppression above covers.
        return with(AnkoContext.create(CityEvents.context, this)) {
            linearLayout {
                padding = dip(10)
                imageView(
                    categoryList[position].imageResource
                ) {
                    layoutParams = LayoutHelper.createFrame(dip(15), dip(15))
                }

                themedTextView(categoryList[position].name, R.style.AppTheme) {
                    textSize = 20F
                    leftPadding = dip(10)

                }.lparams(wrapContent, wrapContent) {
                    // Centres the label vertically beside the 15 dp icon within the horizontal
                    // row.
                    gravity = Gravity.CENTER_VERTICAL
                }
            }
        }
    }
}
