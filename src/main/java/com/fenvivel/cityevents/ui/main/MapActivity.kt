/*
 * Shows a full-screen map with a swipeable event card, an add button anchored to that card and a
 * transparent toolbar, all built in code. The view model supplies the events and the user's
 * location. Each location fix re-sorts the events by distance, and the events observer then asks
 * the view model to show nearby events on the map. Tapping a marker fills the view model's
 * LiveData fields, which the card's views observe, and collapses the card so it peeks; tapping the
 * map hides the card. The MapView lifecycle is forwarded by hand, and `map` stays null until
 * onMapReady.
 */
package com.fenvivel.cityevents.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.helpers.AndroidUtilities
import com.fenvivel.cityevents.main.goToMyLocation
import com.fenvivel.cityevents.models.EventMarkerInfo
import com.fenvivel.cityevents.models.quickSort
import com.fenvivel.cityevents.ui.components.EventSheetBehavior
import com.fenvivel.cityevents.ui.helpers.LayoutHelper
import com.fenvivel.cityevents.ui.viewmodels.MapViewModel

import de.hdodenhof.circleimageview.CircleImageView

import com.fenvivel.cityevents.main.getCategory

import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreateView hands the map to onMapReady.
 */
class MapActivity: Fragment(), OnMapReadyCallback {

    /**
     * Assigned in onCreateView, so onPause and onDestroyView rely on the view having been created.
     */
    private lateinit var mapView: MapView
    /**
     * Behavior read back from the card view; setting its state shows or hides the card, and state
     * changes reach hiddenCallback, which scales the fab.
     */
    private lateinit var eventCard: EventSheetBehavior<*>
    private lateinit var eventCardView: CardView

    /**
     * Null until onMapReady, so the location observer and initMyLocation test it or use safe
     * calls.
     */
    var map: GoogleMap? = null

    /**
     * Assigned after the card, because its anchorId needs the card's generated id; hiddenCallback
     * reads it only on later state changes.
     */
    private lateinit var fab: FloatingActionButton
    private lateinit var model: MapViewModel
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same model and its LiveData survive configuration
        // changes.
        model = ViewModelProviders
                .of(this)
                .get(MapViewModel::class.java)
        model.getEvents()

        // Observed with the fragment itself as owner, not viewLifecycleOwner, because the data is
        // not tied to any view.
        model.myLocation.observe(this, Observer {
            if (model.isPinnedToMyLocation && map != null)
                // Keeps the current zoom while following the user and falls back to 15 only if the
                // map has no camera position.
                map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        LatLng(it.latitude, it.longitude),
                        map?.cameraPosition?.zoom ?: 15.0f))
            if (model.events.value != null) {
                // Set before the assignment, because setValue notifies the events observer at once
                // on the main thread and that observer draws only when isSorted is true.
                model.isSorted = true
                // quickSort is given a map from each event to its distance from this fix; for
                // example, the fix yields A→2.0 and B→0.5, and the list is ordered by those
                // values.
                val sorted = model.events.value!!.quickSort(
                        model.events.value!!
                                .map { data -> data to data.getDistance(it) }
                                .toMap())
                // Assigning the sorted list notifies the events observer below, so markers are
                // redrawn in the new distance order.
                model.events.value = sorted
            }
        })

        // Until a location fix has sorted the list, new events are stored but not drawn here;
        // onMapReady draws the first set itself.
        model.events.observe(this, Observer {
            if (model.isSorted)
                model.showNearEvents(map)
        })
    }
    
    override fun onCreateView(
            inflater: LayoutInflater,
            container:ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // Needs an attached activity, as every `activity!!` below does; children added later are
        // drawn on top, so the map lies at the bottom and the toolbar at the top.
        return CoordinatorLayout(activity!!).apply {
            mapView = ankoView({ MapView(it) }, 0) {
                // MapView requires onCreate before use; its other lifecycle calls are forwarded in
                // onResume, onPause and onDestroyView.
                onCreate(savedInstanceState)
                getMapAsync(this@MapActivity)
                layoutParams = LayoutHelper.createFrame(matchParent, matchParent)
            }

            eventCardView = ankoView({ CardView(it) }, 0) {
                // A generated id gives the fab an anchor to refer to.
                id = AndroidUtilities.generateViewId()
                isClickable = true
                cardElevation = dip(5).toFloat()
                setCardBackgroundColor(Color.WHITE)
                radius = dip(20).toFloat()
                layoutParams = CoordinatorLayout.LayoutParams(matchParent, wrapContent).apply {
                    // isHideable allows the HIDDEN state used by map clicks, and peekHeight is how
                    // much of the card shows when collapsed.
                    behavior = EventSheetBehavior<View>(activity as Activity, null).apply {
                        isHideable = true
                        peekHeight = dip(150)
                        // Shrink the add button while the card is shown, restore it when hidden
                        hiddenCallback = { i ->
                            when (i) {
                                // Dragging shrinks the fab too, so it is already gone when the
                                // card is pulled up from hidden. Settling and expanded fall to
                                // else and leave the scale unchanged.
                                BottomSheetBehavior.STATE_DRAGGING,
                                BottomSheetBehavior.STATE_COLLAPSED -> {
                                    fab.animate()
                                            .scaleX(0.0f)
                                            .scaleY(0.0f)
                                            .setDuration(100)
                                            .start()
                                }
                                BottomSheetBehavior.STATE_HIDDEN -> {
                                    fab.animate()
                                            .scaleX(1.0f)
                                            .scaleY(1.0f)
                                            .setDuration(100)
                                            .start()
                                }
                                else -> {}
                            }
                        }
                    }
                    horizontalMargin = dip(10)
                }

                verticalLayout {
                    verticalLayout {
                        // Header band painted with a left-to-right two-colour gradient with square
                        // corners.
                        backgroundDrawable = GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                intArrayOf(0xFFEB3C16.toInt(),
                                           0xFFFFBC00.toInt()))
                                .apply { cornerRadius = 0f }

                        textView {
                            // Observers use viewLifecycleOwner, so they are removed with the view
                            // and a recreated view does not leave updates going to old TextViews.
                            model.eventName.observe(
                                    viewLifecycleOwner,
                                    Observer { this.text = it })

                            textSize = 25f
                        }

                        textView {
                            model.eventOrganizer.observe(
                                    viewLifecycleOwner,
                                    Observer { this.text = it })

                            textSize = 18f
                        }
                    }.applyRecursively {
                        // applyRecursively runs on the header and every descendant after they are
                        // built, so only the two title TextViews get white text and 10dp side
                        // padding.
                        if (it is TextView) {
                            it.textColor = Color.WHITE
                            it.horizontalPadding = dip(10)
                        }
                    }

                    linearLayout {
                        verticalLayout {
                            frameLayout {
                                // Added with addView because no builder function exists for
                                // CircleImageView; it shows a fixed drawable at 120×120dp.
                                addView(CircleImageView(context).apply {
                                    setImageBitmap(BitmapFactory.decodeResource(
                                            resources,
                                            R.drawable.image))
                                    layoutParams = FrameLayout.LayoutParams(
                                            dip(120),
                                            dip(120))
                                })

                                imageView {
                                    // The category badge follows the selected event's type:
                                    // getCategory maps the type to a category whose imageResource
                                    // is shown.
                                    model.eventType.observe(
                                            viewLifecycleOwner,
                                            Observer {
                                                this.imageResource =
                                                        getCategory(it)
                                                                .imageResource
                                            })
                                }.lparams(dip(40), dip(40)) {
                                    // Sits at the bottom-end corner of the padded frame and
                                    // overlaps the round image: 120dp image plus 2×10dp padding
                                    // gives a 140dp frame.
                                    gravity = Gravity.BOTTOM or
                                            Gravity.END
                                }
                                setPadding(dip(10), dip(10), dip(10), dip(10))
                            }

                            linearLayout {
                                imageView {
                                    setImageResource(R.drawable.ic_group)
                                }

                                textView {
                                    // Visitors are held as a string and shown as is.
                                    model.eventVisitors.observe(
                                            viewLifecycleOwner,
                                            Observer { this.text = it.toString() })

                                    leftPadding = dip(5)
                                }

                                horizontalPadding = dip(10)
                            }
                        }.lparams(wrapContent, dip(160))
                        
                        verticalLayout {
                            textView {
                                model.startTime.observe(
                                        viewLifecycleOwner,
                                        Observer { this.text = it })
                            }.lparams {
                                // Only the start time is shown; endTime is set on marker taps but
                                // no view here observes it.
                                gravity = Gravity.CENTER_HORIZONTAL
                            }

                            textView {
                                model.eventShortDescription.observe(
                                        viewLifecycleOwner,
                                        Observer { this.text = it })
                            }
                        }.lparams(0, wrapContent, 1f)
                    }.applyRecursively {
                        if (it is TextView)
                            // Runs after the row is built, so the visitors count, the start time
                            // and the short description all turn black.
                            it.textColor = Color.BLACK
                    }

                    textView {
                        model.eventFullDescription.observe(
                                viewLifecycleOwner,
                                Observer { this.text = it })

                        textColor = Color.BLACK
                        horizontalPadding = dip(10)
                    }
                }

                // Must follow the layoutParams assignment above, because `from` reads the behavior
                // out of those params.
                eventCard = EventSheetBehavior.from(this)
            }

            fab = ankoView({ FloatingActionButton(it) }, R.style.AppTheme) {
                setImageResource(R.drawable.ic_add)
                layoutParams = CoordinatorLayout.LayoutParams(wrapContent, wrapContent).apply {
                    // Anchored to the card's top-end corner, the fab moves with the card as it is
                    // dragged.
                    anchorGravity = Gravity.TOP or Gravity.END
                    margin = dip(16)
                    anchorId = eventCardView.id
                }
                setOnClickListener {
                    // Started from the host activity, so the result with ADD_EVENT_CODE is
                    // delivered to the activity, not to this fragment.
                    activity!!.startActivityForResult(
                            Intent(activity, AddEventActivity::class.java),
                            AddEventActivity.ADD_EVENT_CODE)
                }
            }

            ankoView({ Toolbar(it) }, R.style.Theme_AppCompat_Light_DarkActionBar) {
                activity!!.theme.let {
                    // ?attr/actionBarSize
                    val attrs = intArrayOf( android.R.attr.actionBarSize, R.attr.actionBarSize )
                    // A resource id of 0 makes obtainStyledAttributes read the attributes from the
                    // theme itself; index 0 is the platform attribute, and -1 is returned when it
                    // is absent.
                    val values = it.obtainStyledAttributes(TypedValue().data, attrs)
                    val size = values.getDimension(0, -1.0f).toInt()
                    // TypedArray must be recycled after use.
                    values.recycle()
                    minimumHeight = size
                }

                (activity!! as AppCompatActivity).setSupportActionBar(this)
                (activity!! as AppCompatActivity).supportActionBar?.apply {
                    // Transparent, and with an empty title only the menu icon is drawn over the
                    // map.
                    backgroundColor = Color.TRANSPARENT
                    setDisplayHomeAsUpEnabled(true)
                    setHomeAsUpIndicator(R.drawable.ic_menu)
                    setTitle("")
                }
            }

            layoutParams = LayoutHelper.createFrame(
                    matchParent, matchParent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume is forwarded once the map is ready.
        if (map != null) mapView.onResume()
    }

    override fun onPause() {
        // Forwarded before super, so the map is paused while the fragment is still in its resumed
        // state.
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Destroyed together with the view, because onCreateView builds a new MapView each time.
        mapView.onDestroy()
        super.onDestroyView()
    }

    fun initMyLocation() {
        // The my-location layer may only be enabled once location permission is granted, so both
        // steps depend on the check.
        if (model.checkGeoPermission(activity!!)) {
            map?.apply { isMyLocationEnabled = true }
            model.getMyLocation(map, activity!!, this)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Stored first so that the location observer and initMyLocation, which run from here on,
        // can reach the map.
        map = googleMap

        goToMyLocation(googleMap)
        model.showNearEvents(map)

        initMyLocation()
        // This is the first resume the map receives, since onResume skips the call while map is
        // null.
        mapView.onResume()

        googleMap.apply {
            // The camera cannot zoom out below level 10.5.
            setMinZoomPreference(10.5f)
            uiSettings.isCompassEnabled = false
            // A camera move the user starts drops the pin, so later location fixes stop moving the
            // camera.
            setOnCameraMoveStartedListener {
                // Only gestures unpin; camera moves made in code, such as those from the location
                // observer, report other reasons and keep the pin.
                if (it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) model.isPinnedToMyLocation = false
            }
            // Tapping the blue location dot pins the camera again and centres it at the current
            // zoom.
            setOnMyLocationClickListener {
                model.isPinnedToMyLocation = true
                moveCamera(CameraUpdateFactory.newLatLngZoom(
                        LatLng(it.latitude, it.longitude),
                        this.cameraPosition.zoom))
            }
            setOnMarkerClickListener {
                // Every marker's tag is cast to EventMarkerInfo, so markers must be added with
                // that tag.
                val event = (it.tag as EventMarkerInfo).event
                // Name, times and type come from the tapped event; the other card fields get fixed
                // text.
                model.eventName.value = event.name
                model.eventShortDescription.value = "Краткая информация"
                model.eventFullDescription.value = "Полная информация"
                model.eventVisitors.value = "до 100"
                model.startTime.value = event.startDateTime
                model.endTime.value = event.endDateTime
                model.eventOrganizer.value = "Demo Studio"
                model.eventType.value = event.type
                // Collapsing shows the 150dp peek and makes hiddenCallback shrink the fab;
                // returning true consumes the tap, so the map's default marker handling is
                // skipped.
                eventCard.state = BottomSheetBehavior.STATE_COLLAPSED
                return@setOnMarkerClickListener true
            }
            setOnMapClickListener {
                // Sets the state only when it would change.
                if (eventCard.state != BottomSheetBehavior.STATE_HIDDEN)
                    eventCard.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }
}
