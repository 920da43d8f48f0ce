/*
 * Inherits all of MapModel's location tracking and permission handling without adding anything.
 */
package com.fenvivel.cityevents.ui.viewmodels

class AddOrganizerViewModel : MapModel()
