// Stand-in for the image cropper's CropImage: starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    internal const val EXTRA_ASPECT_X = "aspectX"
    internal const val EXTRA_ASPECT_Y = "aspectY"
    internal const val EXTRA_ERROR = "error"

    fun activity() = ActivityBuilder()

    // A cancelled or failed crop gives Uri.EMPTY.
    fun getActivityResult(data: Intent?) =
        ActivityResult(data?.data ?: Uri.EMPTY, data?.getSerializableExtra(EXTRA_ERROR) as? Exception)

    class ActivityBuilder {
        private var aspectX = 0
        private var aspectY = 0

        // No crop window is shown, so there are no guidelines to draw.
        fun setGuidelines(guidelines: CropImageView.Guidelines) = this

        fun setAspectRatio(x: Int, y: Int) = apply { aspectX = x; aspectY = y }

        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java)
                .putExtra(EXTRA_ASPECT_X, aspectX)
                .putExtra(EXTRA_ASPECT_Y, aspectY)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult(val uri: Uri, val error: Exception?)
}
