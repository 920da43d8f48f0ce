// Stand-in for Google Maps' BitmapDescriptor: holds the marker's bitmap.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor(val bitmap: Bitmap)
