package graphics

import android.graphics.Matrix
import android.graphics.Path
import textlinks.PathShape

object Preconditions {
    fun throwIllegalArgument(message: String): Nothing = throw IllegalArgumentException(message)
}

class Brush(val color: Int)
class ColorHolder(val value: Int)
class PathHolder(val path: Path, var matrix: Matrix? = null)

interface LayerScope

// The layer is clipped to shape while clip is on.
class LayerScopeImpl : LayerScope {
    var layerShape: PathShape? = null
        private set
    var clip = false
        private set
    fun setShape(shape: PathShape) { layerShape = shape }
    fun setClip(clip: Boolean) { this.clip = clip }
}
