/*
 * Shows a 24-hour time picker preset to the start time and, on confirmation, writes the hour and
 * minute into timeStart and shows them as HH:mm. minutesDifference is only read here, so the end
 * follows the start instead of the duration changing.
 */
package com.fenvivel.cityevents.ui.main

import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class StartTimeClickHandler(
        private val textView: TextView,
        private val activity: AddEventActivity
) {
    operator fun invoke(v: View?) {
        TimePickerDialog(
                textView.context,
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                        activity.timeStart.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        activity.timeStart.set(Calendar.MINUTE, minute)
                        textView.text = SimpleDateFormat("HH:mm", Locale("ua-UK"))
                                .format(activity.timeStart.time)
                        // A new Calendar is cloned from the start and shifted by
                        // minutesDifference, leaving timeStart untouched. For example, a start of
                        // 22:30 with a difference of 90 gives an end of 00:00 on the next day.
                        // Because the end date can change this way, both end views are refreshed
                        // below.
                        activity.timeEnd = (activity.timeStart.clone() as Calendar).apply {
                            add(Calendar.MINUTE, activity.minutesDifference)
                        }
                        activity.timeEndTimeView.text = SimpleDateFormat("HH:mm", Locale("ua-UK"))
                                .format(activity.timeEnd.time)
                        activity.timeEndDateView.text = SimpleDateFormat("d.MM.yyyy", Locale("ua-UK"))
                                .format(activity.timeEnd.time)
                    }
                },
                activity.timeStart.get(Calendar.HOUR_OF_DAY),
                activity.timeStart.get(Calendar.MINUTE),
                true
        ).show()
    }
}
