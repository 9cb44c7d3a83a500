package drawing

import android.graphics.Canvas
import dimensions.SizeValue

/** The canvas being drawn on and the draw size, packed as float bits: width in the high 32 bits, height in the low 32. */
class DrawingContext(private val canvas: Canvas, private var size: Long) {
    fun canvas() = canvas
    fun size() = size
    fun updateSize(packedSize: Long) { size = packedSize }
}

class DrawingScope(val density: Float) {
    fun toPixelSize(size: SizeValue) = SizeValue(size.width * density, size.height * density)
}
