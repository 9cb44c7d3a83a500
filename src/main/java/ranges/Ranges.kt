package ranges

object RangeUtils {
    fun clamp(value: Int, min: Int, max: Int) = value.coerceIn(min, max)
    fun clamp(value: Float, min: Float, max: Float) = value.coerceIn(min, max)
}
