// Stand-in for Firebase Storage's StorageTask: a served Task that hands every call on to the task doing the work.
package com.google.firebase.storage

import android.app.Activity
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

/**
 * Only success and failure listeners are forwarded; addOnCompleteListener and continueWith hit
 * Task's throwing defaults, and cancel, pause and progress listeners are absent, unlike
 * StorageTask.
 */
abstract class StorageTask<T> internal constructor(private val task: Task<T>) : Task<T>() {
    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful
    override fun isCanceled() = task.isCanceled
    override fun getResult(): T? = task.result
    override fun <X : Throwable?> getResult(type: Class<X>): T? = task.getResult(type)
    override fun getException() = task.exception
    override fun addOnSuccessListener(listener: OnSuccessListener<in T>) = apply { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>) = apply { task.addOnSuccessListener(executor, listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in T>) = apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnFailureListener(listener: OnFailureListener) = apply { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = apply { task.addOnFailureListener(executor, listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = apply { task.addOnFailureListener(activity, listener) }
}
