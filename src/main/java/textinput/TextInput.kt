/*
 * Models a text field's state and layout for pointer handling: the current value, the pointer, the
 * dragged handle and per-line bounds. Positions are longs that pack two float bit patterns, x high
 * and y low. LayoutResult moves them into text coordinates by subtracting the origin, and
 * LineMetrics and TextLayout give each line's vertical and horizontal bounds.
 */
package textinput

import editing.EditValue
import offsets.TextOffset
import state.MutableValue
import text.AnnotatedText
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// The coroutine body: calls the wrapped suspend function with its own continuation.
class ScopeHolder(val block: Function1<*, *>, val continuation: Continuation<*>?) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run(): Any? = suspendCoroutineUninterceptedOrReturn { (block as (Continuation<Any?>) -> Any?)(it) }
}

class TextFieldState(
    var value: EditValue,
    val layoutState: LayoutState?,
    val offsetMapping: OffsetMapping = OffsetMapping { it },
    var pointer: TextOffset? = null,
) {
    val draggingHandle = MutableValue(null)
    fun pointerPosition() = pointer
    fun annotatedText(): AnnotatedText? = AnnotatedText(value.text)
    fun currentValue() = value
}

class LayoutState(val textDelegate: TextDelegate?, private val result: LayoutResult?) {
    fun layoutResult() = result
}

class TextDelegate(val text: AnnotatedText)

// origin: where the text starts inside the field; positions pack x (high 32 bits) and y as float bits.
class LayoutResult(val layout: TextLayout, private val originX: Float = 0f, private val originY: Float = 0f) {
    fun translatePosition(position: Long): Long {
        val x = Float.fromBits((position shr 32).toInt()) - originX
        val y = Float.fromBits(position.toInt()) - originY
        // The mask stops y's sign bits from spreading into x's half; for example, (55, 25) with
        // origin (5, 5) gives (50, 20).
        return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
    }
}

class Line(val end: Int, val top: Float, val bottom: Float, val left: Float, val right: Float)

class LineMetrics(val all: List<Line>) {
    fun lineForOffset(offset: Int) = all.indexOfFirst { offset < it.end }.takeIf { it >= 0 } ?: all.lastIndex
    fun lineTop(line: Int) = all[line].top
    fun lineBottom(line: Int) = all[line].bottom
}

class TextLayout(val lines: LineMetrics) {
    fun lineLeft(line: Int) = lines.all[line].left
    fun lineRight(line: Int) = lines.all[line].right
}

fun interface OffsetMapping { fun originalToTransformed(offset: Int): Int }
