// Stand-in for the image cropper's CropImageView: only its Guidelines setting is named.
package com.theartofdev.edmodo.cropper

object CropImageView {
    enum class Guidelines { OFF, ON }
}
