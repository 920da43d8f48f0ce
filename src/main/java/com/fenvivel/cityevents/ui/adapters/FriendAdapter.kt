/*
 * Shows users as friend cards in a RecyclerView. onCreateViewHolder inflates a card and stores its
 * three views in the holder. onBindViewHolder fills those views from the user at that position and
 * starts an asynchronous photo download through Storage. The photo view carries the bound uid as
 * its tag, and the download callback checks that tag before drawing. setData replaces the whole
 * list and rebinds every row.
 */
package com.fenvivel.cityevents.ui.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.fireserver.Resource
import com.fenvivel.cityevents.fireserver.Storage
import com.fenvivel.cityevents.helpers.AndroidUtilities
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.components.CircleImageView
import com.fenvivel.cityevents.ui.helpers.getColorFromPhone

class FriendAdapter(private var friendsSet: List<User>) : RecyclerView.Adapter<FriendAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.friend_card, parent, false)
        val viewHolder = ViewHolder(v)
        viewHolder.photo = v.findViewById<CircleImageView>(R.id.friendPhoto)
        viewHolder.name = v.findViewById(R.id.friendName)
        viewHolder.lastEvent = v.findViewById(R.id.friendNextEvent)

        return viewHolder
    }

    /**
     * Keeps the given list reference and does not copy it. notifyDataSetChanged rebinds every
     * visible row with no per-item change animations.
     */
    fun setData(newData: List<User>) {
        friendsSet = newData
        notifyDataSetChanged()
    }

    override fun getItemCount() = friendsSet.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.photo.circleBackgroundColor = friendsSet[position].getColorFromPhone()
        holder.photo.SetInits(friendsSet[position].initials)
        // A recycled row drops the photo of the friend it showed before, and a late download for
        // that friend is not shown on it.
        holder.photo.setImageDrawable(null)
        val uid = friendsSet[position].uid
        holder.photo.tag = uid

        // A user without a photo keeps only the initials on the coloured circle, because the
        // drawable was already cleared above.
        if(friendsSet[position].photo != null){ // загрузка фотографии
            val resourse = Resource("images/" + friendsSet[position].uid, friendsSet[position].photo!!)
            Storage.downloadFile(resourse, { f ->
                val b = AndroidUtilities.getBitmapFromFile(f)
                Log.d("FENVIVEL_DEBUG", "image")
                // For example, a row first bound to uid A and then rebound to uid B has tag B, so
                // a bitmap for A that arrives later fails this check.
                if (holder.photo.tag == uid) holder.photo.setImageBitmap(b)
            }, { Log.d("FENVIVEL_DEBUG", "noimage") })
        }

        holder.name.text = friendsSet[position].name + " " + friendsSet[position].surname
        holder.lastEvent.text = "Поездка в Японию"

    }

    class ViewHolder(wrapper: View) : RecyclerView.ViewHolder(wrapper) {
        lateinit var photo: CircleImageView
        lateinit var name: TextView
        lateinit var lastEvent: TextView
    }


}
