/*
 * Declares small shared types: a no-argument callback, a mutable box and an element visitor.
 */
package state

fun interface Callback { fun invoke() }

class MutableValue(var value: Any?)

fun interface SetVisitor { fun visit(element: Any?) }
