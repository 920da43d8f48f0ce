/*
 * Builds and runs a form for creating a city event: three text fields, category and visitor
 * spinners, start and end labels that open pickers, a place chooser and a horizontal photo strip,
 * all laid out in code with Anko inside onCreate. The chosen values live on the activity
 * (timeStart, timeEnd, category, visitors, mapPlace and the image list) and are filled in by
 * listeners and by onActivityResult. The pickers and the place chooser are handed this activity.
 * The OK menu item checks the text fields, blocks touches, shows the progress bar and sends one
 * JSON object through postEvent, whose callbacks set a result code and finish. onCreate must run
 * before the menu or any activity result, since the lateinit views are assigned only there.
 */
package com.fenvivel.cityevents.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.fireserver.postEvent
import com.fenvivel.cityevents.models.toEditable
import com.fenvivel.cityevents.ui.adapters.CategoryAdapter
import com.fenvivel.cityevents.ui.adapters.ImageAdapter
import com.fenvivel.cityevents.ui.adapters.VisitorAdapter
import com.fenvivel.cityevents.ui.components.MapPlace
import com.fenvivel.cityevents.ui.helpers.LayoutHelper
import com.fenvivel.cityevents.ui.helpers.isValid
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.button
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.spinner
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onItemSelectedListener
import org.json.JSONObject

class AddEventActivity : AppCompatActivity() {
    /**
     * Defaults to one hour after the moment the activity is created; for example, opening it at
     * 14:05 shows 15:05, and the post formats this Calendar as endTime.
     */
    var timeEnd = Calendar.getInstance().apply { this.add(Calendar.HOUR_OF_DAY, 1) }
    /**
     * Starts at 60, the same gap in minutes that timeEnd is given above.
     */
    var minutesDifference: Int = 60
    /**
     * Assigned in onCreate when the end labels are built, so reading either before then throws;
     * unlike the start labels, these two are kept as fields.
     */
    lateinit var timeEndDateView: TextView
    lateinit var timeEndTimeView: TextView

    /**
     * Holds the moment of creation; the start labels and the startTime sent in the post are
     * formatted from it.
     */
    val timeStart: Calendar = Calendar.getInstance()
    /**
     * Sent as "type" in the post; nothing in this class writes it, so it stays 0 unless the
     * category spinner's listener changes it.
     */
    var category: Byte = 0
    /**
     * Written both by the public-event checkbox (checked gives 0, unchecked gives 1) and by the
     * visitor spinner (its position), so whichever of the two fired last decides the value posted.
     */
    var visitors: Byte = 0
    private lateinit var eventName: EditText
    private lateinit var eventShortDescription: EditText
    private lateinit var eventFullDescription: EditText
    private lateinit var loading: ProgressBar
    lateinit var mapPlace: MapPlace
    private lateinit var photoList: RecyclerView
    private lateinit var scrollView: ScrollView
    /**
     * Decoded and downscaled photos in pick order; onActivityResult appends here and then notifies
     * imageAdapter so the strip redraws.
     */
    private val imageDataSet: ArrayList<Bitmap> = ArrayList()
    private val imageAdapter = ImageAdapter(imageDataSet)

    companion object {
        const val ADD_EVENT_CODE = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.title = "Добавить событие"

        //Main layout declaration
        frameLayout {
            // Hidden until OK passes validation; the -4dp top margin lifts the bar up so it sits
            // against the top edge over the scroll view.
            loading = horizontalProgressBar {
                isIndeterminate = true
                visibility = View.GONE

            }.lparams(width = matchParent, height = wrapContent) {
                gravity = Gravity.TOP
                topMargin = context.dip(-4)
            }
            scrollView = scrollView {
                verticalLayout {

                    ankoView({ TextInputLayout(it) }, 0) {
                        eventName = ankoView({ TextInputEditText(it) }, 0) {
                            // Restores a name saved by an earlier OK press; the key is removed
                            // only when a post succeeds, so a failed post leaves the draft name in
                            // place.
                            setText(getPreferences(Context.MODE_PRIVATE)?.getString("eventName", "")?.toEditable())
                            // Puts the cursor after the restored text, falling back to 0 when the
                            // text is null.
                            setSelection(text?.length ?: 0)
                            textSize = 20F
                            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                        }
                    }.apply {
                        hint = "Название"
                    }.lparams(width = matchParent, height = wrapContent)

                    ankoView({ TextInputLayout(it) }, 0) {
                        eventShortDescription = ankoView({ TextInputEditText(it) }, 0) {
                            textSize = 20F
                            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                        }
                    }.apply {
                        hint = "Добавить краткое описание"
                    }.lparams(width = matchParent, height = wrapContent)

                    ankoView({ TextInputLayout(it) }, 0) {
                        eventFullDescription = ankoView({ TextInputEditText(it) }, 0) {
                            textSize = 20F
                            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                        }
                    }.apply {
                        hint = "Добавить полное описание"
                    }.lparams(width = matchParent, height = wrapContent)

                    textView {
                        horizontalPadding = context.dip(5)
                    }.text = "Категория"

                    spinner() {
                        adapter = CategoryAdapter()
                        // The listener gets this activity, which is how a category choice can
                        // reach the category field.
                        onItemSelectedListener(OnCreateItemSelectedLambda(this@AddEventActivity))
                    }

                    checkBox() {
                        // A checked box gives 0 and an unchecked box gives 1; the visitor spinner
                        // below writes the same field.
                        setOnCheckedChangeListener { _, isChecked ->
                            visitors = if (isChecked) 0
                            else 1
                        }
                    }.apply { text = "Публичное событие" }


                    textView {
                        horizontalPadding = context.dip(5)
                    }.text = "Начало события"
                    linearLayout{
                        textView {
                            textSize = 20F
                            text = SimpleDateFormat(
                                "HH:mm",
                                Locale("ua-UK")
                            ).format(timeStart.time)
                            // The tapped label is the receiver of createTimePicker, so the handler
                            // gets the very view whose text should show the picked value.
                            onClick {
                                createTimePicker(PickerType.TIME_START, timeStart)
                            }
                        }
                        textView {
                            textSize = 20F
                            leftPadding = context.dip(20)
                            text = SimpleDateFormat(
                                "d.MM.yyyy",
                                Locale("ua-UK")
                            ).format(timeStart.time)
                            onClick {
                                createTimePicker(PickerType.DATE_START, timeStart)
                            }
                        }
                        horizontalPadding = context.dip(5)
                    }

                    textView {
                        horizontalPadding = context.dip(5)
                    }.text = "Конец события"
                    linearLayout {
                        // Kept in a field, unlike the start labels, so the end time and date texts
                        // can be reached after layout.
                        timeEndTimeView = textView {
                            textSize = 20F
                            onClick {
                                createTimePicker(PickerType.TIME_END, timeEnd)
                            }
                            text = SimpleDateFormat(
                                "HH:mm",
                                Locale("ua-UK")
                            ).format(timeEnd.time)
                        }
                        timeEndDateView = textView {
                            textSize = 20F
                            leftPadding = context.dip(20)
                            onClick {
                                createTimePicker(PickerType.DATE_END, timeEnd)
                            }
                            text = SimpleDateFormat(
                                "d.MM.yyyy",
                                Locale("ua-UK")
                            ).format(timeEnd.time)
                        }

                        horizontalPadding = context.dip(5)
                    }

                    textView {
                        text = "Число посетителей"
                        horizontalPadding = context.dip(5)
                    }

                    spinner {
                        adapter = VisitorAdapter()
                        // Stores the spinner position as a byte, for example the third row gives
                        // 2; this overwrites any value set by the checkbox.
                        onItemSelectedListener {
                            onItemSelected { _, _, position, _ ->
                                visitors = position.toByte()
                            }
                        }
                    }

                    button {
                        text = "Выбрать место"
                        onClick {
                            // Opens the place chooser; the picked location comes back through
                            // onActivityResult under request code 1.
                            createMap(MapTypeId.PLACE_MAP)
                        }
                    }

                    // MapPlace is built with this activity and its view is inlined here; its
                    // currentPosition is what the post later reads for lat and lng.
                    mapPlace = MapPlace(this@AddEventActivity)
                    addView(mapPlace.createView(AnkoContext.create(context, this@AddEventActivity)))

                    button {
                        text = "Выбрать фото"
                        onClick {
                            // Both branches ask for any image type with multiple selection allowed
                            // and use request code 2, so the result may come back as a single data
                            // URI or as clipData.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                                    type = "image/*"
                                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                                    addCategory(Intent.CATEGORY_OPENABLE)
                                }
                                startActivityForResult(intent, 2)
                            } else {
                                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                                    type = "image/*"
                                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                                }
                                startActivityForResult(intent, 2)
                            }
                        }
                    }
                    // A horizontal list over imageAdapter; the fixed-size hint holds because
                    // adding photos only changes the items, not the list's own bounds.
                    photoList = ankoView({ RecyclerView(it) }, 0) {
                        adapter = imageAdapter
                        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        setHasFixedSize(true)
                        layoutParams = LayoutHelper.createFrame(matchParent, wrapContent)
                    }
                }
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Item id 0 is the one onOptionsItemSelected treats as submit.
        menu?.add(0, 0, 0, "OK")
            ?.setIcon(R.drawable.ic_done)
            ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            0 -> {
                // The && chain stops at the first field that fails its non-empty check, so later
                // fields are not checked on that press.
                if (eventName.isValid({ it.isNotEmpty() }, "Введите название")
                    && eventShortDescription.isValid({ it.isNotEmpty() }, "Введите краткое описание")
                    && eventFullDescription.isValid({ it.isNotEmpty() }, "Введите полное описание")
                ) {
                    // The name is saved before the post starts so it is still there if the post
                    // fails and the form is opened again.
                    getPreferences(Context.MODE_PRIVATE).edit().putString("eventName", eventName.text.toString()).apply()
                    loading.visibility = View.VISIBLE
                    // Touches stay blocked while the post is in flight; both callbacks clear the
                    // flag on the UI thread (they run on the post's worker thread) and finish().
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )

                    // Times are sent with seconds fixed at 00, for example a start at 14:05
                    // becomes "... 14:05:00"; lat and lng come from the position set by the place
                    // chooser.
                    postEvent(
                        JSONObject()
                            .put("name", eventName.text)
                            .put("eventShortDescription", eventShortDescription.text)
                            .put("eventFullDescription", eventFullDescription.text)
                            .put("type", category)
                            .put("lat", mapPlace.currentPosition!!.latitude)
                            .put("lng", mapPlace.currentPosition!!.longitude)
                            .put("startTime", SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale("ua-UK")).format(timeStart.time))
                            .put("endTime", SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale("ua-UK")).format(timeEnd.time))
                            .put("visitors", visitors),
                        {
                            // On success the saved draft name is dropped and RESULT_OK is returned
                            // to the caller.
                            getPreferences(Context.MODE_PRIVATE).edit().remove("eventName").apply()
                            setResult(Activity.RESULT_OK, Intent())
                            runOnUiThread { window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                            finish()
                        },
                        {
                            // On failure RESULT_FIRST_USER is returned instead, so the caller can
                            // tell the two outcomes apart; the draft name is kept.
                            setResult(Activity.RESULT_FIRST_USER, Intent())
                            runOnUiThread { window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                            finish()
                        })
                }
            }
        }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true
    }

    /**
     * Opens the picker of the given part of the start or end; the tapped label shows the result.
     */
    private fun TextView.createTimePicker(type: PickerType, cal: Calendar) {
        // TIME_START, DATE_START and TIME_END handlers are invoked with the label as their
        // argument, while the DATE_END handler is invoked with no argument; each handler gets the
        // label and this activity.
        when (type) {
            PickerType.TIME_START -> StartTimeClickHandler(this, this@AddEventActivity)(this)
            PickerType.DATE_START -> StartDateClickHandler(this, this@AddEventActivity)(this)
            PickerType.TIME_END -> EndTimeClickHandler(this, this@AddEventActivity)(this)
            PickerType.DATE_END -> AddEventDateClickHandler(this, this@AddEventActivity)()
        }
    }

    private fun createMap(type: MapTypeId) {
        when (type) {
            // PLACE_MAP is the only map type and starts the location picker with a null argument.
            MapTypeId.PLACE_MAP -> LocationPickHandler(this)(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 with RESULT_OK is a place pick; the LatLng under "eventLocation" replaces
        // the current position.
        if (requestCode == 1
            && resultCode == Activity.RESULT_OK
        ) {
            mapPlace.currentPosition =
                data!!.getParcelableExtra<LatLng?>("eventLocation")
        }
        // Request code 2 is a photo pick; a single URI in data.data is checked first, so clipData
        // is read only when no single URI is set.
        if (requestCode == 2 && data != null) {
            when {
                data.data != null -> {
                    var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                    Log.d("EVENTS_DEBUG", "${bitmap.width}x${bitmap.height}")
                    when {
                        // Each side over 800 is cut to 800 and the other side is kept, without
                        // keeping the aspect ratio; for example, 1600x1200 becomes 800x800 and
                        // 1000x600 becomes 800x600, while 700x500 is left as is.
                        bitmap.height > 800 && bitmap.width > 800 -> {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, true)
                        }
                        bitmap.width > 800 && bitmap.height <= 800 -> {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 800, bitmap.height, true)
                        }
                        bitmap.height > 800 && bitmap.width <= 800 -> {
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, 800, true)
                        }
                    }
                    // The bitmap size is logged before and after scaling so the result can be
                    // checked in the debug log.
                    imageDataSet.add(bitmap)
                    Log.d("EVENTS_DEBUG", "${bitmap.width}x${bitmap.height}")
                    imageAdapter.notifyDataSetChanged()
                }
                data.clipData != null -> {
                    val mClipData = data.clipData
                    // Each picked item is decoded from its URI in order and appended after any
                    // photos already in the strip.
                    for (i in 0 until mClipData.itemCount) {
                        val item = mClipData.getItemAt(i)
                        val uri = item.uri
                        var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                        // Each side is capped at 800, as for a single pick.
                        if (bitmap.width > 800 || bitmap.height > 800)
                            // With minOf on both sides, 1600x1200 becomes 800x800, 1000x600
                            // becomes 800x600, and 600x1000 becomes 600x800.
                            bitmap = Bitmap.createScaledBitmap(bitmap, minOf(bitmap.width, 800), minOf(bitmap.height, 800), true)
                        imageDataSet.add(bitmap)
                        // The adapter is notified once per added photo, so with several picks the
                        // strip refreshes after each one.
                        imageAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

}

/**
 * Chooses which of the four pickers createTimePicker opens: start time, start date, end time or
 * end date.
 */
enum class PickerType { TIME_START, DATE_START, TIME_END, DATE_END }

/**
 * Chooses the map createMap opens; PLACE_MAP is the only value and picks the event location.
 */
enum class MapTypeId { PLACE_MAP }
