// Stand-in for the image cropper's CropImageActivity: picks an image, keeps its centred largest region of the asked ratio, writes it to the cache folder.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.IOException

/**
 * No crop window is shown: the region follows from the aspect ratio alone, while the library's
 * activity lets the user move and resize it.
 */
class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val source = data?.data
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || source == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        try {
            val image = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot decode $source")
            val x = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0)
            val y = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0)
            var width = image.width
            var height = image.height
            if (x > 0 && y > 0) {
                if (width.toLong() * y > height.toLong() * x) width = (height.toLong() * x / y).toInt()
                else height = (width.toLong() * y / x).toInt()
            }
            val cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
            val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_ERROR, e))
        }
        finish()
    }

    private companion object {
        const val PICK_IMAGE = 1
    }
}
