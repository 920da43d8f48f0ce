// Stand-in for Firebase Storage's FileDownloadTask: copies a bucket file to a local one.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task

class FileDownloadTask internal constructor(task: Task<TaskSnapshot>) : StorageTask<FileDownloadTask.TaskSnapshot>(task) {
    class TaskSnapshot internal constructor(val totalByteCount: Long)
}
