// Stand-in for Play services' LocationAvailability: never delivered, only named by callers.
package com.google.android.gms.location

class LocationAvailability
