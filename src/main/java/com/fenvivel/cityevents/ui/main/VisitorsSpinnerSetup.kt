/*
 * Registers an item-selected listener that copies the selected spinner position into the
 * activity's visitors field, converted to a byte.
 */
package com.fenvivel.cityevents.ui.main

import org.jetbrains.anko.sdk25.coroutines.__AdapterView_OnItemSelectedListener

class VisitorsSpinnerSetup(private val activity: AddEventActivity) : (__AdapterView_OnItemSelectedListener) -> Unit {
    override fun invoke(receiver: __AdapterView_OnItemSelectedListener) {
        receiver.onItemSelected { _, _, pos, _ ->
            activity.visitors = pos.toByte()
        }
    }
}
