/*
 * Hosts the signed-in main screen. Users without a session go to the intro screen; otherwise it
 * requests location permissions, loads the user's account, starts the location service and builds
 * a drawer layout in code. The drawer layout holds a vertical column with a map fragment above a
 * bottom navigation bar, plus a side bar, and both share one MainViewModel. The account LiveData
 * is observed so the view model's name and photo stay current. The location service starts once
 * account data is ready or when permission is granted, and stops when the activity is destroyed.
 */
package com.fenvivel.cityevents.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fenvivel.cityevents.fireserver.Auth
import com.fenvivel.cityevents.helpers.AndroidUtilities
import com.fenvivel.cityevents.main.LocationService
import com.fenvivel.cityevents.models.MapHelper
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.components.BottomNavigation
import com.fenvivel.cityevents.ui.components.SideBar
import com.fenvivel.cityevents.ui.viewmodels.MainViewModel
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity

class MainActivity : AppCompatActivity() {


    /**
     * Assigned at the end of onCreate; onBackPressed and onOptionsItemSelected use it to close and
     * open the drawer.
     */
    private lateinit var myDrawerLayout:DrawerLayout

    private var friendsFragmentInstance: FriendsActivity? = null
    /**
     * Created in onCreate and handed to BottomNavigation; the permission callback calls
     * initMyLocation on it once location is granted.
     */
    private var mapFragmentInstance: MapActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a signed-in user the intro screen replaces this one, and the return keeps the
        // rest of onCreate, including the layout building, from running.
        if (!Auth.isUserSigned()){
            startActivity<IntroActivity>()
            finish()
            return
        }

        val viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        // Asks for both location permissions if either one is missing. The answer comes back in
        // onRequestPermissionsResult under MapHelper.REQUEST_CODE.
        if (ActivityCompat.checkSelfPermission(this.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), MapHelper.REQUEST_CODE)
        }


        // When the account is not loaded yet it is fetched first, so the view model and location
        // service start only after the data arrives; a failed fetch sends the user to registration
        // and closes this screen.
        if (User.myAccount.value == null){
            User.getMyData(
                    onSuccess = {
                        viewModel.initModel()
                        startService(Intent(this, LocationService::class.java))
                    },

                    onFail = {
                        startActivity<RegisterActivity>()
                        finish()
                    }
            )
        } else {
            viewModel.initModel()
            startService(Intent(this, LocationService::class.java))
        }

        // Mirrors the account into the view model so views bound to it follow account changes; a
        // null account sets both values to null.
        User.myAccount.observe(this, Observer<User>{
            viewModel.myFullName.value = it?.fullName
            viewModel.myPhoto.value = it?.photo
        })


        mapFragmentInstance = MapActivity()

        with(DrawerLayout(this)) {
            _LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                val container = _FrameLayout(context).apply {
                    id = AndroidUtilities.generateViewId()
                }
                // The map fragment is placed into the frame by its generated id, which is why the
                // id is assigned before this transaction.
                supportFragmentManager.beginTransaction().add(container.id, mapFragmentInstance!!).commit()

                // A height of 0 with weight 1 lets the map frame fill whatever space the bottom
                // navigation leaves.
                addView(container, LinearLayout.LayoutParams(matchParent, 0, 1f))
                BottomNavigation(this@MainActivity, mapFragmentInstance!!, mapFragmentInstance!!, friendsFragmentInstance, container).apply {
                    addView(createView(AnkoContext.create(context, this@MainActivity)))
                }
            }.let { addView(it) }
            // Added after the main column as the drawer layout's second child; it receives the
            // same view model and the drawer layout itself.
            SideBar(this@MainActivity, viewModel, this).apply {
                addView(createView(AnkoContext.create(context, this@MainActivity)))
            }

            // Widen the edge area from which the drawer can be swiped open
            val leftDraggerField = javaClass.getDeclaredField("mLeftDragger")
                .apply { isAccessible = true }
            (leftDraggerField.get(this) as ViewDragHelper).apply {
                // The helper's private edge size is read by reflection, multiplied by 1.5 and
                // truncated, so an edge of 20 px becomes 30 px and one of 25 px becomes 37 px.
                val edgeSizeField = javaClass.getDeclaredField("mEdgeSize")
                    .apply { isAccessible = true }
                edgeSizeField.setInt(this, (edgeSizeField.getInt(this) * 1.5).toInt())
            }

            // Sets the finished drawer layout as the activity's content view.
            AnkoInternals.addView(this@MainActivity, this)
            myDrawerLayout = this
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For ADD_EVENT_CODE, RESULT_OK and RESULT_FIRST_USER each show their own alert. Any other
        // result shows nothing.
        if (requestCode == AddEventActivity.ADD_EVENT_CODE){
            if (resultCode == Activity.RESULT_OK) alert("Событие создано.", "Внимание!"){
                positiveButton(com.fenvivel.cityevents.R.string.ok){}
            }.show()
            if (resultCode == Activity.RESULT_FIRST_USER) alert("Что-то пошло не так.", "Внимание!"){
                positiveButton(com.fenvivel.cityevents.R.string.ok){}
            }.show()
        }
    }

    override fun onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (myDrawerLayout.isDrawerOpen(Gravity.START)){
            myDrawerLayout.closeDrawer(Gravity.START)
            return
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId){
            // The toolbar's home button opens the drawer instead of navigating up.
            android.R.id.home -> {
                myDrawerLayout.openDrawer(Gravity.START)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Ties the location service's lifetime to this screen, whichever path started it.
        stopService(Intent(this, LocationService::class.java))
    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode){
            MapHelper.REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    Log.d("CityEvents", "allow")
                    // If the account path has already started the service, this sends it another
                    // start command instead of creating a second instance.
                    startService(Intent(this, LocationService::class.java))
                    mapFragmentInstance?.initMyLocation()
                } else {
                    // permission denied
                    Log.d("CityEvents", "not allow")
                }
            }
        }
    }

}
