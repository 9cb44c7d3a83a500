package annotated

import android.graphics.Path
import android.graphics.RectF
import graphics.PathHolder

data class AnnotatedRange(val item: Any?, val start: Int, val end: Int)
data class LinkStyles(val style: SpanStyle? = null, val focusedStyle: SpanStyle? = null, val hoveredStyle: SpanStyle? = null, val pressedStyle: SpanStyle? = null)
class LinkAnnotation(private val linkStyles: LinkStyles?) { fun styles() = linkStyles }

data class SpanStyle(val color: Int? = null, val background: Int? = null, val fontWeight: Int? = null, val underline: Boolean? = null) {
    fun merge(other: SpanStyle?) = if (other == null) this else SpanStyle(other.color ?: color, other.background ?: background,
        other.fontWeight ?: fontWeight, other.underline ?: underline)
}

data class TextLayoutInput(val text: String)

// A monospace layout: lines begin at lineStarts and the text is shown up to end (exclusive).
class Paragraphs(private val lineStarts: IntArray, val end: Int, private val charWidth: Float, private val lineHeight: Float) {
    fun getLineForOffset(offset: Int) = lineStarts.indexOfLast { it <= offset }
    fun box(offset: Int): RectF {
        val line = getLineForOffset(offset)
        val left = (offset - lineStarts[line]) * charWidth
        return RectF(left, line * lineHeight, left + charWidth, (line + 1) * lineHeight)
    }
}

class TextLayoutResult(val input: TextLayoutInput, val paragraphs: Paragraphs) {
    fun getBoundingBox(offset: Int) = paragraphs.box(offset)
    fun getPathForRange(start: Int, end: Int) = PathHolder(Path().apply { for (i in start until end) addRect(paragraphs.box(i), Path.Direction.CW) })
}
