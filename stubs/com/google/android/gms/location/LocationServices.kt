// Stand-in for Play services' LocationServices: the fused client hands on to the platform LocationManager.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
