package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume
import textinput.ScopeHolder

interface CoroutineScope {
    companion object {
        // Bit 0 of defaultMask: no context given. UNDISPATCHED runs the block here until it first suspends.
        fun launch(scope: CoroutineScopeHolder, context: CoroutineContext?, start: CoroutineStart, block: ScopeHolder, defaultMask: Int) {
            val added = if (defaultMask and 1 != 0) EmptyCoroutineContext else context!!
            val body = suspend { block.run() }.createCoroutineUnintercepted(Continuation(scope.coroutineContext + added) { it.getOrThrow() })
            if (start == CoroutineStart.UNDISPATCHED) body.resume(Unit) else body.intercepted().resume(Unit)
        }
    }
}

class CoroutineScopeHolder(val coroutineContext: CoroutineContext = EmptyCoroutineContext) : CoroutineScope

enum class CoroutineStart { DEFAULT, LAZY, ATOMIC, UNDISPATCHED }

interface CancellableWaiter

// Keeps the value or error it was resumed with.
class CancellableWaiterImpl : CancellableWaiter {
    var result: Result<Any?>? = null
        private set
    fun resumeWithValue(value: Any?) { result = Result.success(value) }
    fun resumeWithError(error: Throwable) { result = Result.failure(error) }
}

class Job

// Runs block at once in the caller's thread, as an undispatched start does; mask bit 0 means context omitted.
object Builders {
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart, block: () -> Unit, mask: Int) = block()
}
