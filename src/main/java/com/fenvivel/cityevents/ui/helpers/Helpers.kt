package com.fenvivel.cityevents.ui.helpers

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.models.user.User

private val avatarColors = intArrayOf(
    0xFFE53935.toInt(), 0xFF8E24AA.toInt(), 0xFF3949AB.toInt(), 0xFF039BE5.toInt(),
    0xFF00897B.toInt(), 0xFF7CB342.toInt(), 0xFFFB8C00.toInt(), 0xFF6D4C41.toInt()
)

/**
 * The same phone number always gives the same avatar colour.
 */
fun User.getColorFromPhone(): Int = avatarColors[Math.floorMod(phone.hashCode(), avatarColors.size)]

fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window.decorView
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun setStatusBarColor(activity: Activity) {
    activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorStatusBar)
}

/**
 * True when the text passes check; otherwise the field shows errorMessage.
 */
fun EditText.isValid(check: (String) -> Boolean, errorMessage: String): Boolean {
    if (check(text.toString())) return true
    error = errorMessage
    return false
}
