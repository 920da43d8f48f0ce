/*
 * Opens a date picker preset to the activity's timeEnd date. When the user sets a date, the
 * handler writes that date into timeEnd and leaves its time of day as it was. It then shows the
 * date in the TextView and recomputes minutesDifference against timeStart.
 */
package com.fenvivel.cityevents.ui.main

import android.app.DatePickerDialog
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AddEventDateClickHandler(private val view: TextView, private val activity: AddEventActivity) : () -> Unit {
    override fun invoke() {
        val dial  = DatePickerDialog(view.context,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    activity.timeEnd.set(Calendar.YEAR, year)
                    // DatePicker months are zero-based like Calendar.MONTH, so the value needs no
                    // offset.
                    activity.timeEnd.set(Calendar.MONTH, month)
                    activity.timeEnd.set(Calendar.DATE, dayOfMonth)
                    view.text = SimpleDateFormat("d.MM.yyyy", Locale("ua-UK")).format(activity.timeEnd.time)
                    // Integer division truncates to whole minutes; for example, an end 90,000 ms
                    // after start gives 1.
                    activity.minutesDifference = ((activity.timeEnd.timeInMillis - activity.timeStart.timeInMillis)/(60*1000)).toInt()
                },
                activity.timeEnd.get(Calendar.YEAR),
                activity.timeEnd.get(Calendar.MONTH),
                activity.timeEnd.get(Calendar.DATE))
        // Past dates cannot be picked
        dial.datePicker.minDate = System.currentTimeMillis() - 1000
        dial.show()
    }
}
