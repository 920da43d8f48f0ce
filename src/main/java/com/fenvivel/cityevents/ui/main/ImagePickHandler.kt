/*
 * Opens a chooser for picking images from any content source and uses request code 2, so the
 * activity can recognise the returned pictures.
 */
package com.fenvivel.cityevents.ui.main

import android.content.Intent
import android.os.Build
import android.view.View

class ImagePickHandler(private val activity: AddEventActivity) : (View?) -> Unit {
    override fun invoke(view: View?) {
        //Image picker intent
        val tempIntent = Intent()
        tempIntent.setType("image/*")
        // The multiple-selection extra exists only from API 18, so older devices pick a single
        // image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            tempIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        tempIntent.action = Intent.ACTION_GET_CONTENT
        activity.startActivityForResult(Intent.createChooser(tempIntent, "Select Picture"), 2)
    }
}
