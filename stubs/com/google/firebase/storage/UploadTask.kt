// Stand-in for Firebase Storage's UploadTask: copies a uri's bytes into the bucket.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task

class UploadTask internal constructor(task: Task<TaskSnapshot>) : StorageTask<UploadTask.TaskSnapshot>(task) {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}
