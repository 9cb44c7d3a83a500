/*
 * Holds text under construction, the ordered transforms applied to it, and the three selection
 * handle kinds.
 */
package textfield

import text.AnnotatedText

class AnnotatedTextBuilder(var text: AnnotatedText?)

class AnnotatedTextBuilderHolder(val transforms: List<(AnnotatedTextBuilder) -> Any?>, var text: AnnotatedText?)

enum class HandleState { Cursor, SelectionStart, SelectionEnd }
