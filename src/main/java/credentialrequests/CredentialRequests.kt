package credentialrequests

import java.util.concurrent.Executor

class CredentialRequest(private val executor: Executor, val result: Any?) {
    fun executor() = executor
}
