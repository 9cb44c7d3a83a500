package intents

import android.content.Intent
import android.os.ResultReceiver
import credentialerrors.CredentialError
import loaders.ResultCallback

class CallbackRunnable(val callback: ResultCallback, val error: CredentialError, val kind: Int) : Runnable {
    override fun run() = callback.onError(error)
}

object IntentUtils {
    fun prepareIntent(receiver: ResultReceiver, intent: Intent, type: String) {
        intent.putExtra("RESULT_RECEIVER", receiver)
        intent.putExtra("TYPE", type)
    }
}
