package coroutines

interface CoroutineScope {
    companion object
}

enum class CoroutineStart { DEFAULT, LAZY, ATOMIC, UNDISPATCHED }
