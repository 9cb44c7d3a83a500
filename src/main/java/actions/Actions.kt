package actions

class ActionSource {
    internal val listeners = mutableListOf<(Any) -> Unit>()
    fun send(action: Any) = listeners.forEach { it(action) }
}

class ActionAdapter(val source: ActionSource, val onAction: (Any) -> Unit) {
    init { source.listeners += onAction }
}
