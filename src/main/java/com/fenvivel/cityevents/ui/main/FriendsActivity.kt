/*
 * Shows the friend list as a fragment with its own toolbar above a full-size RecyclerView.
 * onCreateView gets a FriendsViewModel scoped to this fragment and installs the toolbar as the
 * host activity's support action bar. It then fills a FriendAdapter from the view model's users
 * LiveData and passes each later update to the adapter through setData while the view is alive.
 */
package com.fenvivel.cityevents.ui.main

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.ui.adapters.FriendAdapter
import com.fenvivel.cityevents.ui.helpers.CityEvents
import com.fenvivel.cityevents.ui.viewmodels.FriendsViewModel
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout

class FriendsActivity : Fragment(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewModel = ViewModelProviders.of(this).get(FriendsViewModel::class.java)
        return AnkoContext.create(CityEvents.context, this).verticalLayout{
            // The host activity must be an AppCompatActivity, since the casts below throw
            // otherwise.
            ankoView({ Toolbar(it) }, theme = R.style.Theme_AppCompat_Light_DarkActionBar) {
                // Toolbar height follows the theme's action bar size
                minimumHeight = activity!!.theme
                    .obtainStyledAttributes(TypedValue().data, intArrayOf(android.R.attr.actionBarSize, R.attr.actionBarSize))
                    .run { getDimension(0, -1f).also { recycle() } }.toInt()
                (activity!! as AppCompatActivity).setSupportActionBar(this)
                (activity!! as AppCompatActivity).supportActionBar?.let {
                    it.setDisplayHomeAsUpEnabled(true)
                    // The up button shows the menu icon instead of an arrow; its taps reach the
                    // activity as android.R.id.home.
                    it.setHomeAsUpIndicator(R.drawable.ic_menu)
                    it.title = "Друзья"
                }
            }
            ankoView({ RecyclerView(it) }, theme = 0) {
                // The LiveData must already hold a list when the view is built, because value!!
                // throws on null.
                adapter = FriendAdapter(viewModel.getUsers().value!!)
                // Tying the observer to viewLifecycleOwner drops it when the view is destroyed, so
                // a rebuilt view does not leave an old observer feeding a discarded adapter.
                viewModel.getUsers().observe(viewLifecycleOwner, Observer {
                    (adapter as FriendAdapter).setData(it)
                })
                layoutManager = LinearLayoutManager(context)
                // Safe to claim because the list is laid out match_parent, so its own size does
                // not depend on how many friends it shows.
                setHasFixedSize(true)
            }.lparams(width = matchParent, height = matchParent)
        }
    }

}
