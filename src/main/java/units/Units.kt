/*
 * Unit helpers for packing sizes, comparing dp floats and wrapping packed longs.
 */
package units

import dimensions.SizeValue

object DurationUtils {
    // Width's float bits in the high 32, height's in the low 32.
    fun pack(size: SizeValue) = (size.width.toRawBits().toLong() shl 32) or (size.height.toRawBits().toLong() and 0xFFFFFFFFL)
}

/**
 * This uses Float.compareTo, so NaN sorts above every value and -0 sorts below 0.
 */
class Dp(val value: Float) { companion object { fun compare(a: Float, b: Float) = a.compareTo(b) } }
class PackedLong(val packed: Long)
