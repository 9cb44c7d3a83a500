package credentials

import java.util.concurrent.Executor

class CredentialHolder(private val executor: Executor, val result: Any?) {
    fun executor() = executor
}
