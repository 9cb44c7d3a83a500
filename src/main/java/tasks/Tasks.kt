package tasks

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource

object TaskResults {
    /** A success status gives [source] the [result]; any other fails it with the status. */
    @Suppress("UNCHECKED_CAST")
    fun completeWithStatus(status: Status, result: Any?, source: TaskCompletionSource<*>) {
        val s = source as TaskCompletionSource<Any?>
        if (status.isSuccess()) s.setResult(result) else s.setException(ApiException(status))
    }
}
