/*
 * Holds a sign-in request, plus an action that uses the request's callback to report that the
 * sign-in intent failed to launch.
 */
package signinintent

import android.content.Context
import android.os.ResultReceiver
import credentialerrors.CredentialError
import loaders.ResultCallback

class CredentialRequest(val context: Context, val resultReceiver: ResultReceiver, val callback: ResultCallback)

// Reports that the sign-in intent could not be launched.
class CredentialCallback(val request: CredentialRequest, val kind: Int) : () -> Unit {
    /**
     * kind is not read here; every instance reports the same error.
     */
    override fun invoke() = request.callback.onError(CredentialError("LAUNCH_FAILED", "Could not start the sign-in intent"))
}
