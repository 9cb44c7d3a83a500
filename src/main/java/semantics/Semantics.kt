package semantics

class AccessibilityAction(val label: String?, val action: () -> Boolean)

object SemanticsActions { const val EXPAND = "Expand"; const val COLLAPSE = "Collapse"; const val DISMISS = "Dismiss"; const val ON_CLICK = "OnClick" }

class SemanticsReceiver {
    val values = HashMap<String, Any>()
    fun set(key: String, value: Any) { values[key] = value }
}

object SemanticsHelpers {
    private const val DESCRIPTION = "ContentDescription"
    fun dismiss(action: () -> Boolean, receiver: SemanticsReceiver) = receiver.set(SemanticsActions.DISMISS, AccessibilityAction(null, action))
    fun setDescription(receiver: SemanticsReceiver, description: String) = receiver.set(DESCRIPTION, description)
    fun onClick(action: () -> Boolean, receiver: SemanticsReceiver) = receiver.set(SemanticsActions.ON_CLICK, AccessibilityAction(null, action))
}
