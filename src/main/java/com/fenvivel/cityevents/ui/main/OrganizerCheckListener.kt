/*
 * Adds or removes the organizer input field in the activity's vertical layout when the organizer
 * checkbox is toggled. The layout and the created EditText live in Ref.ObjectRef cells shared with
 * the code that builds this listener, so the field can be read and later removed from there.
 */
package com.fenvivel.cityevents.ui.main

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import com.fenvivel.cityevents.ui.helpers.LayoutHelper
import kotlin.jvm.internal.Ref
import org.jetbrains.anko._LinearLayout

internal class OrganizerCheckListener(private val checkBox: CheckBox,
                                      private val frameLayout: _LinearLayout,
                                      private val activity: AddEventActivity,
                                      private val vertical: Ref.ObjectRef<LinearLayout?>,
                                      private val organizer: Ref.ObjectRef<EditText?>)
    : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // "vertical" is a lateinit layout in the activity
        val layout = vertical.element
                ?: throw UninitializedPropertyAccessException("lateinit property vertical has not been initialized")
        if (isChecked) {
            // Each check builds a new EditText and overwrites organizer.element, so only the
            // latest field is tracked.
            organizer.element = EditText(checkBox.context).apply {
                hint = "Организатор"
                layoutParams = LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL)
                // Index 6 places the field at a fixed position in the layout. addView throws if
                // the layout holds fewer than six children.
                layout.addView(this, 6)
            }
        } else {
            // Removes whichever field was last stored. The reference itself is left in
            // organizer.element after removal.
            layout.removeView(organizer.element)
        }
    }
}
