package drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import dimensions.SizeValue
import graphics.Brush
import kotlin.math.min
import kotlin.math.roundToInt

/** The canvas being drawn on and the draw size, packed as float bits: width in the high 32 bits, height in the low 32. */
class DrawingContext(private val canvas: Canvas, private var size: Long) {
    fun canvas() = canvas
    fun size() = size
    fun updateSize(packedSize: Long) { size = packedSize }
}

class DrawingScope(val density: Float) {
    fun toPixelSize(size: SizeValue) = SizeValue(size.width * density, size.height * density)
}

// Draws on canvas over a width x height area; lengths in dp become px by density. Packed
// offsets and sizes hold x (or width) in the high 32 bits and y (or height) in the low ones, as float bits.
interface DrawScope {
    val canvas: Canvas
    val density: Float
    val width: Float
    val height: Float
    fun toPx(value: Float) = value * density

    companion object {
        private fun x(packed: Long) = Float.fromBits((packed ushr 32).toInt())
        private fun y(packed: Long) = Float.fromBits(packed.toInt())

        private fun paint(color: Int, alpha: Float, style: DrawStyle?) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.alpha = (Color.alpha(color) * alpha).roundToInt()
            if (style is StrokeStyle) {
                this.style = Paint.Style.STROKE
                strokeWidth = style.width
                strokeMiter = style.miter
                strokeCap = Paint.Cap.values()[style.cap]
                strokeJoin = Paint.Join.values()[style.join]
            }
        }

        // mask bits, from brush = 0: 1 topLeft (0, 0), 2 size (the rest of the area), 3 alpha (1), 4 style (fill).
        fun drawRectDefaults(scope: DrawScope, brush: Brush, topLeft: Long, size: Long, alpha: Float, style: DrawStyle?, mask: Int) {
            val left = if (mask and 2 != 0) 0f else x(topLeft)
            val top = if (mask and 2 != 0) 0f else y(topLeft)
            val w = if (mask and 4 != 0) scope.width - left else x(size)
            val h = if (mask and 4 != 0) scope.height - top else y(size)
            val p = paint(brush.color, if (mask and 8 != 0) 1f else alpha, if (mask and 16 != 0) null else style)
            scope.canvas.drawRect(left, top, left + w, top + h, p)
        }

        // mask bits, from color = 0: 1 radius (half the shorter side), 2 center (the area's centre), 4 style (fill).
        fun drawCircleDefaults(scope: DrawScope, color: Int, radius: Float, center: Long, style: DrawStyle, mask: Int) {
            val r = if (mask and 2 != 0) min(scope.width, scope.height) / 2 else radius
            val cx = if (mask and 4 != 0) scope.width / 2 else x(center)
            val cy = if (mask and 4 != 0) scope.height / 2 else y(center)
            scope.canvas.drawCircle(cx, cy, r, paint(color, 1f, if (mask and 16 != 0) null else style))
        }
    }
}

sealed class DrawStyle

class FillStyle private constructor() : DrawStyle() {
    companion object { val INSTANCE = FillStyle() }
}

// mask bits, from width = 0: 1 miter (4), 2 cap (butt), 3 join (miter).
class StrokeStyle(val width: Float, miter: Float, cap: Int, join: Int, mask: Int) : DrawStyle() {
    val miter = if (mask and 2 != 0) 4f else miter
    val cap = if (mask and 4 != 0) 0 else cap
    val join = if (mask and 8 != 0) 0 else join
}
