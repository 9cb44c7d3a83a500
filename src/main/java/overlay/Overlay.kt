package overlay

import android.view.View
import io.flutter.embedding.engine.renderer.m

interface RendererAttachment {
    fun f()
    fun l(renderer: m)
    fun r()
}

/** A view shown over a renderer, the listener it registers there, and the renderer it is attached to. */
class RendererBinding(val view: View, val displayListener: Any) {
    var renderer: m? = null
}
