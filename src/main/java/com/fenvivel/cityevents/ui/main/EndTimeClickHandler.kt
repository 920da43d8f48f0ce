/*
 * Opens a 24-hour time picker preset to the activity's current end time and, on confirmation,
 * writes the chosen hour and minute into timeEnd and shows it as HH:mm. It then recomputes
 * minutesDifference, which the start-date and start-time handlers use to move the end along with
 * the start.
 */
package com.fenvivel.cityevents.ui.main

import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class EndTimeClickHandler(
        private val textView: TextView,
        private val activity: AddEventActivity
) {
    operator fun invoke(v: View?) {
        TimePickerDialog(
                textView.context,
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                        activity.timeEnd.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        activity.timeEnd.set(Calendar.MINUTE, minute)
                        textView.text = SimpleDateFormat("HH:mm", Locale("ua-UK"))
                                .format(activity.timeEnd.time)
                        // Whole minutes between end and start, truncated by integer division. For
                        // example, 10:00 to 11:30 gives 5,400,000 ms / 60,000 = 90. An end before
                        // the start gives a negative value.
                        activity.minutesDifference = ((activity.timeEnd.timeInMillis - activity.timeStart.timeInMillis) / 60_000).toInt()
                    }
                },
                activity.timeEnd.get(Calendar.HOUR_OF_DAY),
                activity.timeEnd.get(Calendar.MINUTE),
                true
        ).show()
    }
}
