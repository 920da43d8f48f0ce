package com.fenvivel.cityevents.ui.adapters

import android.graphics.Bitmap
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.helpers.AndroidUtilities
import com.fenvivel.cityevents.ui.helpers.LayoutHelper

/**
 * Image Adapter for Recycler view list of bitmaps
 *
 */

class ImageAdapter(private val myDataSet: ArrayList<Bitmap>) :
    RecyclerView.Adapter<ImageAdapter.MyViewHolder>() {

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class MyViewHolder(container: CoordinatorLayout, val imageView: ImageView, val cancelButton: ImageView) : RecyclerView.ViewHolder(container)

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view

        val v = CoordinatorLayout(parent.context)
        val image = ImageView(parent.context)
        image.layoutParams = LayoutHelper.createFrame(100, 100)

        v.addView(image)
        val cancel = ImageView(parent.context)
        cancel.setImageResource(R.drawable.ic_cancel)
        /**
         * A 40dp cancel icon pinned to the top-end corner, over the image.
         */
        cancel.layoutParams = CoordinatorLayout.LayoutParams(
            AndroidUtilities.dp(40),
            AndroidUtilities.dp(40)
        )
        (cancel.layoutParams as CoordinatorLayout.LayoutParams).gravity = Gravity.TOP or Gravity.END
        v.addView(cancel)

        return MyViewHolder(
            v,
            image,
            cancel
        )
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.imageView.setImageBitmap(myDataSet[position])
        // Each listener keeps the position from its bind; the full refresh rebinds every row, so
        // the remaining buttons get their new positions.
        holder.cancelButton.setOnClickListener {
            // This removes from the same list the caller passed in, so the caller's list shrinks
            // too.
            myDataSet.removeAt(position)
            this.notifyDataSetChanged()
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDataSet.size
}
