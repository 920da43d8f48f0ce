// Stand-in for Firebase Storage: the bucket is a folder on this machine (system property cityevents.storage.dir).
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor(private val bucket: String) {
    /** The folder is read on each use and defaults to java.io.tmpdir/cityevents-storage/<bucket>. */
    val reference
        get() = StorageReference(File(System.getProperty("cityevents.storage.dir")
            ?: File(System.getProperty("java.io.tmpdir"), "cityevents-storage/$bucket").path))

    companion object {
        /** The bucket is the url without its scheme. */
        @JvmStatic
        fun getInstance(url: String) = FirebaseStorage(url.substringAfter("://"))
    }
}
