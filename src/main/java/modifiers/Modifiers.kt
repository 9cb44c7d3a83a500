package modifiers

interface ModifierNode

class CallbackNode(val onEvent: (NodeEvent) -> Unit) : ModifierNode

class NodeEvent
