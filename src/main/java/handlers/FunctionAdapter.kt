package handlers

// A click action: runs function and reports the action as handled.
class FunctionAdapter(val function: Function0<*>, val kind: Int) : () -> Boolean {
    override fun invoke(): Boolean { function(); return true }
}
