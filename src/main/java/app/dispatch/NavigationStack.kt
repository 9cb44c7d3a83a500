package app.dispatch

import navigation.BackStackEntry

class NavigationStack(val entries: MutableList<BackStackEntry> = mutableListOf()) {
    fun popBackStack(entry: BackStackEntry, inclusive: Boolean): Boolean {
        val index = entries.lastIndexOf(entry)
        if (index < 0) return false
        val keep = if (inclusive) index else index + 1
        val popped = entries.size > keep
        while (entries.size > keep) entries.removeAt(entries.lastIndex)
        return popped
    }
}
