package callbacks

import credentialerrors.CredentialError
import java.io.UnsupportedEncodingException
import signin.CredentialHolder

interface CallbackContract {
    @Throws(UnsupportedEncodingException::class)
    fun a(key: String, value: String)
}

// Reports that the sign-in activity could not be started.
class CredentialCallbackLambda(val holder: CredentialHolder, val kind: Int) : () -> Unit {
    override fun invoke() = holder.callback.onError(CredentialError("LAUNCH_FAILED", "Could not start the sign-in activity"))
}
