/*
 * Returns true only when the string has at least one character.
 */
package com.fenvivel.cityevents.ui.main

object NonEmptyText1 : (String) -> Boolean {
    override fun invoke(s: String): Boolean  = !(s.isEmpty())
}
