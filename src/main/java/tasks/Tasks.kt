/*
 * Completes Play services task sources from a status, and relays credential results to callbacks.
 * ExecutorTask is a Runnable meant for an executor, and its kind code decides which result goes
 * where. Both cast their arguments to the type their branch expects.
 */
package tasks

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import credentialrequests.CredentialRequest
import credentials.CredentialHolder
import events.EventCallback
import events.StateCallback
import kotlin.jvm.internal.Ref
import results.ResultCallback

object TaskResults {
    /** A success status gives [source] the [result]; any other fails it with the status. */
    @Suppress("UNCHECKED_CAST")
    fun completeWithStatus(status: Status, result: Any?, source: TaskCompletionSource<*>) {
        // The cast lets any result be set, and the value is not checked against the source's real
        // type parameter.
        val s = source as TaskCompletionSource<Any?>
        // The ApiException keeps the status, so callers can read the failure from it.
        if (status.isSuccess()) s.setResult(result) else s.setException(ApiException(status))
    }
}

// Runs on an executor and hands the holder's or request's result to the callback or ref, by kind.
class ExecutorTask(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Kind 6 writes the holder's result into the ref, and kinds other than 6, 7, 8, 11 and 12
        // do nothing.
        when (kind) {
            6 -> (second as Ref.ObjectRef<Any?>).element = (first as CredentialHolder).result
            7 -> (second as EventCallback).onEvent((first as CredentialHolder).result)
            8 -> (second as ResultCallback).onResult((first as CredentialHolder).result)
            11 -> (second as ResultCallback).onResult((first as CredentialRequest).result)
            12 -> (second as StateCallback).onState((first as CredentialRequest).result)
        }
    }
}
