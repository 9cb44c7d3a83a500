// Stand-in for Flutter's (obfuscated) renderer: keeps the listeners told when its UI is displayed.
package io.flutter.embedding.engine.renderer

class m {
    val displayListeners = LinkedHashSet<Any>()
    fun a(listener: Any) { displayListeners.add(listener) }
    fun g(listener: Any) { displayListeners.remove(listener) }
}
