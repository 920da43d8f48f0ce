/*
 * Shows a settings screen built in code with two buttons: one opens the name editor and the other
 * launches a square image cropper. The cropper's result comes back through onActivityResult. A
 * successful crop records the file name on the user's account and uploads the file itself. The up
 * arrow in the action bar simply finishes the screen.
 */
package com.fenvivel.cityevents.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenvivel.cityevents.fireserver.uploadMyPhoto
import com.fenvivel.cityevents.models.user.User
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Настройки"

        with(_LinearLayout(this)){
            orientation = LinearLayout.VERTICAL

            Button(context).apply {
                text = "Имя и фамилия"
                setOnClickListener {
                    startActivity<UserBioActivity>()
                }
            }.let { addView(it) }

            Button(context).apply {
                text = "Фото"
                setOnClickListener {
                    // Guidelines stay visible and the 1:1 ratio keeps the cropped photo square;
                    // the result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1)
                        .start(this@SettingsActivity)
                }
            }.let { addView(it) }

            setBackgroundColor(Color.WHITE)
            // Makes the white column the activity's content view.
            AnkoInternals.addView(this@SettingsActivity, this)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // The crop library unpacks its result from the returned intent; only the success
            // branch reads it.
            val result = CropImage.getActivityResult(data)
            when (resultCode){
                Activity.RESULT_OK -> {
                    val fileUri = result.uri
                    // The URI's last path segment serves as the photo's name; when the URI has
                    // none, neither the account update nor the upload happens.
                    fileUri.lastPathSegment?.let{
                        User.updateMyPhoto(it)
                        uploadMyPhoto(fileUri)
                    }

                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    // A crop error is shown as a message. A cancelled crop matches no branch and is
                    // ignored.
                    Toast.makeText(this, "Ошибка", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
