/*
 * Shows a date picker preset to the start date and, on confirmation, writes year, month and day
 * into timeStart and displays it as d.MM.yyyy. It then rebuilds timeEnd from the new start plus
 * minutesDifference, so the event keeps its length. Both end views are refreshed because the shift
 * can move the end onto another day.
 */
package com.fenvivel.cityevents.ui.main

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class StartDateClickHandler(
        private val textView: TextView,
        private val activity: AddEventActivity
) {
    operator fun invoke(v: View?) {
        DatePickerDialog(
                textView.context,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        activity.timeStart.set(Calendar.YEAR, year)
                        // The picker's month is zero-based, the same as Calendar.MONTH, so it is
                        // stored unchanged.
                        activity.timeStart.set(Calendar.MONTH, month)
                        activity.timeStart.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        textView.text = SimpleDateFormat("d.MM.yyyy", Locale("ua-UK"))
                                .format(activity.timeStart.time)
                        // Cloning keeps timeEnd a separate Calendar; adding minutes to timeStart
                        // directly would move the start. For example, a start at 23:00 with a
                        // difference of 120 gives an end of 01:00 on the next day.
                        activity.timeEnd = (activity.timeStart.clone() as Calendar).apply {
                            add(Calendar.MINUTE, activity.minutesDifference)
                        }
                        activity.timeEndTimeView.text = SimpleDateFormat("HH:mm", Locale("ua-UK"))
                                .format(activity.timeEnd.time)
                        activity.timeEndDateView.text = SimpleDateFormat("d.MM.yyyy", Locale("ua-UK"))
                                .format(activity.timeEnd.time)
                    }
                },
                activity.timeStart.get(Calendar.YEAR),
                activity.timeStart.get(Calendar.MONTH),
                activity.timeStart.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // Days before today are blocked by setting the earliest selectable moment one second
            // before now.
            datePicker.minDate = System.currentTimeMillis() - 1000
        }.show()
    }
}
