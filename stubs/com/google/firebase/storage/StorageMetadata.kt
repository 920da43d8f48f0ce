// Stand-in for Firebase Storage's StorageMetadata: the stored file's size.
package com.google.firebase.storage

class StorageMetadata internal constructor(val sizeBytes: Long)
