/*
 * Declares a class with no superclass and no members.
 */
package com.fenvivel.cityevents.ui.viewmodels

class AddEventActivityModel {

}
