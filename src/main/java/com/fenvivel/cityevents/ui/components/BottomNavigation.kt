package com.fenvivel.cityevents.ui.components

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.ui.main.FriendsActivity
import com.fenvivel.cityevents.ui.main.MainActivity
import com.fenvivel.cityevents.ui.main.MapActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * The map and friends tabs: each shows its fragment in the container and hides the one shown.
 * The friends fragment is made when its tab is first chosen, unless one was given.
 */
class BottomNavigation(private val activity: MainActivity,
                       private var shown: Fragment,
                       private val map: MapActivity,
                       private var friends: FriendsActivity?,
                       private val container: FrameLayout) : AnkoComponent<MainActivity> {

    override fun createView(ui: AnkoContext<MainActivity>): View = BottomNavigationView(ui.ctx).apply {
        setBackgroundColor(Color.WHITE)
        menu.add(0, MAP_ITEM, 0, "Карта").setIcon(R.drawable.ic_adjust)
        menu.add(0, FRIENDS_ITEM, 1, "Друзья").setIcon(R.drawable.ic_group)
        setOnNavigationItemSelectedListener { item ->
            show(if (item.itemId == FRIENDS_ITEM) friends ?: FriendsActivity().also { friends = it } else map)
            true
        }
    }

    private fun show(fragment: Fragment) {
        if (fragment === shown) return
        val transaction = activity.supportFragmentManager.beginTransaction().hide(shown)
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(container.id, fragment)
        transaction.commit()
        shown = fragment
    }

    private companion object {
        const val MAP_ITEM = 1
        const val FRIENDS_ITEM = 2
    }
}
