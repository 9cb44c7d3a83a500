package placement

class Placeable

// Records each placement, in order, with its packed position.
class PlacementScope {
    val placed = ArrayList<Pair<Placeable, Long>>()
    companion object {
        fun place(scope: PlacementScope, placeable: Placeable, position: Long) { scope.placed.add(placeable to position) }
    }
}
