/*
 * Downloads files from Firebase Storage into the app's cache directory and uploads images into an
 * images folder. A download first fetches the remote metadata, then either returns the cached copy
 * or fetches a fresh one, and reports the outcome through the caller's callbacks. Uploads only log
 * their outcome.
 */
package com.fenvivel.cityevents.fireserver

import android.net.Uri
import android.util.Log
import com.google.firebase.storage.FirebaseStorage
import com.fenvivel.cityevents.ui.helpers.CityEvents
import java.io.File

object Storage {

    private val storage = FirebaseStorage.getInstance("gs://sample-project.example")

    fun downloadFile(resource: Resource, onCompleteEvent : (File) -> Unit,  onErrorEvent : () -> Unit) {

        val storageRef = storage.reference.child(resource.serverPathWithName)
        // The cached file is keyed by name alone, so two resources with the same name but
        // different paths share one file.
        val localFile = File(CityEvents.context.cacheDir.absolutePath + "/" + resource.name)

        storageRef.metadata.addOnSuccessListener {
            storageMetadata ->
            Log.d("CityEvents", "onComplete download " + resource.serverPathWithName)


            // Reuse the cached copy when its size matches the remote file
            if (storageMetadata.sizeBytes == localFile.length()) {
                onCompleteEvent(localFile);
            }
            else {
                // This overwrites the cached file; a failure here or in the metadata fetch ends in
                // onErrorEvent.
                storageRef.getFile(localFile)
                    .addOnSuccessListener { taskSnapshot ->
                        onCompleteEvent(localFile);
                    }
                    .addOnFailureListener {
                        onErrorEvent();
                    }
            }
        }.addOnFailureListener {
            Log.d("CityEvents", "Failure + " + resource.serverPathWithName)
            onErrorEvent()
        }
    }

    fun uploadFile(uri : Uri, path : String) {
        // The upload gives the caller no callback, only log lines.
        val ref = storage.reference.child("images/" + path)
        ref.putFile(uri).addOnFailureListener {
            Log.d("CityEvents", "Upload ERROR")
        }.addOnSuccessListener {
            Log.d("CityEvents", "Uploaded")
        }

    }
}
