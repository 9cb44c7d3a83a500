/*
 * Supports link styling and layout in text. InteractionFlags packs focus, hover and press into
 * bits, StyleChain grows without changing existing chains, and LinkScope clips a link's range to
 * the shown text. TextLayoutUtil measures inline content under one set of constraints.
 */
package textlinks

import annotated.AnnotatedRange
import annotated.TextLayoutResult
import app.dispatch.LinkStyleLambda
import graphics.PathHolder
import placement.Placeable
import runtime.ValueState
import units.PackedLong

class InlineMeasureInput(val constraints: Long)
class LinkHighlight(val hoveredState: ValueState, val pressedState: ValueState)

class InteractionFlags(val focused: Boolean, val hovered: Boolean, val pressed: Boolean) {
    /**
     * Hovered and pressed together give 2 | 4 = 6.
     */
    fun flags() = (if (focused) 1 else 0) or (if (hovered) 2 else 0) or (if (pressed) 4 else 0)
}
class LinkInteraction(val interactions: InteractionFlags)

// Style steps run in order.
class StyleChain(val steps: List<LinkStyleLambda> = emptyList()) { fun then(step: LinkStyleLambda) = StyleChain(steps + step) }
class LinkStyleBuilder(val base: StyleChain, var combined: StyleChain? = null)

class PathShape(val path: PathHolder)

// layoutResultState holds the TextLayoutResult of text, once laid out.
class LinkScope(val text: String, val layoutResultState: ValueState) {
    companion object {
        fun visibleRange(range: AnnotatedRange, layout: TextLayoutResult): AnnotatedRange? {
            // Text at or after paragraphs.end is not shown. A range starting there gets null, and
            // one crossing it is cut; for example, 5..12 with end 10 becomes 5..10.
            val shown = layout.paragraphs.end
            return if (range.start >= shown) null else range.copy(end = minOf(range.end, shown))
        }
    }
}

// Each measurable is a pair of a measure function (constraints to Placeable) and its placeholder offset, if known.
object TextLayoutUtil {
    /**
     * An empty list gives null rather than an empty list.
     */
    fun measureInlines(measurables: List<*>, constraints: Long): List<*>? = if (measurables.isEmpty()) null else measurables.map {
        val (measure, offset) = it as Pair<*, *>
        @Suppress("UNCHECKED_CAST")
        (measure as (Long) -> Placeable)(constraints) to (offset as PackedLong?)?.let { o -> { o } }
    }
}
