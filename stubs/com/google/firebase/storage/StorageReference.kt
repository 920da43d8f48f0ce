// Stand-in for Firebase Storage's StorageReference: a file in the bucket folder; its tasks complete on the main looper.
package com.google.firebase.storage

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.fenvivel.cityevents.ui.helpers.CityEvents
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val file: File) {
    fun child(path: String) = StorageReference(File(file, path))

    /** Fails when the file does not exist. */
    val metadata: Task<StorageMetadata>
        get() = complete { StorageMetadata(existing().length()) }

    fun getFile(destination: File) = FileDownloadTask(complete {
        FileDownloadTask.TaskSnapshot(existing().copyTo(destination, overwrite = true).length())
    })

    /** A file uri is read from its path, any other through the app's ContentResolver. */
    fun putFile(uri: Uri) = UploadTask(complete {
        val input = if (uri.scheme == null || uri.scheme == "file") File(uri.path!!).inputStream()
        else CityEvents.context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        file.parentFile?.mkdirs()
        UploadTask.TaskSnapshot(input.use { source -> file.outputStream().use { source.copyTo(it) } })
    })

    private fun existing() = file.takeIf { it.isFile } ?: throw FileNotFoundException("No object at ${file.path}")

    private fun <T> complete(work: () -> T): Task<T> {
        val source = TaskCompletionSource<T>()
        Handler(Looper.getMainLooper()).post {
            try {
                source.setResult(work())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }
}
