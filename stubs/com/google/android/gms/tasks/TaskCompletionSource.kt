// Stand-in for Play services' TaskCompletionSource: keeps the result or the exception set on it.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    var isComplete = false; private set
    var value: T? = null; private set
    var exception: Exception? = null; private set
    /**
     * Setting a result twice overwrites it here, whereas Play services throws an
     * IllegalStateException once the task is complete.
     */
    fun setResult(result: T) { value = result; isComplete = true }
    fun setException(e: Exception) { exception = e; isComplete = true }
}
