// Stand-in for Google Maps' BitmapDescriptorFactory.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap)
}
