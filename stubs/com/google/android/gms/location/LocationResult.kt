// Stand-in for Play services' LocationResult: one platform fix.
package com.google.android.gms.location

import android.location.Location

class LocationResult(val lastLocation: Location)
