/*
 * Immutable holder of a sheet value, compared by value as a data class.
 */
package values

import material.SheetValue

data class SheetState(val value: SheetValue)
