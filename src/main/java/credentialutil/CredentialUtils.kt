package credentialutil

import android.os.CancellationSignal

object CredentialUtils {
    fun isCancelled(signal: CancellationSignal?) = signal != null && signal.isCanceled
}
