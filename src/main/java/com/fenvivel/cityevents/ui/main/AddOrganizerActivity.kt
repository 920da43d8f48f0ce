/*
 * Collects an organization's name, phone and map position and submits them to the server. onCreate
 * builds the form with Anko and keeps references to the two text fields and the MapPlace. The OK
 * menu item reads these into a JSON object passed to postOrganizator, whose two callbacks set a
 * result code and close the screen. The map position is filled in by onActivityResult when the
 * picker opened from the place preview returns under request code 1.
 */
package com.fenvivel.cityevents.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.fireserver.postOrganizator
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.components.MapPlace
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.verticalLayout
import org.json.JSONObject

class AddOrganizerActivity : AppCompatActivity() {

    private lateinit var name : TextInputEditText
    private lateinit var phone : TextInputEditText
    private lateinit var mapPlace : MapPlace

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.title = "Добавить организацию"

        verticalLayout {
            padding = dip(2)
            ankoView({ TextInputLayout(it) }, theme = 0) {
                name = ankoView({ TextInputEditText(it) }, theme = 0) { hint = "Название" }
            }

            ankoView({ TextInputLayout(it) }, theme = 0) {
                phone = ankoView({ TextInputEditText(it) }, theme = 0) { hint = "Телефон" }
            }
            // Built with this activity as its host, so the picker it opens reports back through
            // this activity's onActivityResult.
            mapPlace = MapPlace(this@AddOrganizerActivity)
            addView(mapPlace.createView(AnkoContext.create(context, this@AddOrganizerActivity)))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(0, 0, 0, "OK")?.setIcon(R.drawable.ic_done)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Item id 0 is the OK item added in onCreateOptionsMenu. A position must already be
        // chosen, since both currentPosition!! reads throw if it is still null.
        if (item?.itemId == 0) {
            val json = JSONObject()
                .put("userUID", User.myUID)
                .put("name", name.text)
                .put("phone", phone.text)
                .put("lat", mapPlace.currentPosition!!.latitude)
                .put("lng", mapPlace.currentPosition!!.longitude)
            // Both callbacks finish the screen with an empty Intent, so the caller can tell
            // success from failure only by RESULT_OK versus RESULT_FIRST_USER.
            postOrganizator(json,
                { setResult(Activity.RESULT_OK, Intent()); finish() },
                { setResult(Activity.RESULT_FIRST_USER, Intent()); finish() })
        }
        // Returns true for every item, so no selection falls through to the superclass handler.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The place preview opens LocationPiker under request code 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Replaces any earlier position; data!! throws if a RESULT_OK reply arrives without an
            // Intent.
            mapPlace.currentPosition = data!!.getParcelableExtra<LatLng?>("eventLocation")
        }
    }
}
