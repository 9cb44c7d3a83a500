package runtime

interface ValueState { val value: Any? }
class MutableValue(override var value: Any?) : ValueState

fun interface DisposableEffectResult { fun dispose() }
class DisposableScope { fun onDispose(block: () -> Unit) = DisposableEffectResult(block) }
class EffectHost

class ReadRecorder {
    val reads = ArrayList<Any?>()
    fun recordRead(value: Any?) { reads.add(value) }
}

enum class ShutdownState { ShutDown }

class RunnerState {
    var published: ShutdownState? = null
        private set
    fun publish(state: ShutdownState) { published = state }
}

class CompositionRunner {
    val stateLock = Any()
    var closeCause: Throwable? = null
    val state = RunnerState()
}
