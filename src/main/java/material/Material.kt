package material

import coroutines.CoroutineScope
import runtime.MutableValue

class DensityStateHolder { val state = MutableValue(null) }

object RadioDimens { val strokeWidth = 2f; val radius = 10f }

enum class SheetValue { Hidden, HalfExpanded, Expanded }

class SheetAnchors(val positions: Map<SheetValue, Float>)

// currentValueState holds the current SheetValue.
class AnchoredState(val currentValueState: MutableValue, private val anchorSet: SheetAnchors) { fun anchors() = anchorSet }

class SheetStateHolder(val anchoredState: AnchoredState) {
    fun isActive() = anchoredState.currentValueState.value != SheetValue.Hidden
}

// Kind 0 dismisses, 1 expands, 2 collapses to half-expanded; the move is applied at once.
class SheetActionLambda(val sheet: SheetStateHolder, val scope: CoroutineScope, val kind: Int) : () -> Boolean {
    override fun invoke(): Boolean {
        sheet.anchoredState.currentValueState.value = when (kind) {
            0 -> SheetValue.Hidden
            1 -> SheetValue.Expanded
            else -> SheetValue.HalfExpanded
        }
        return true
    }
}
