/*
 * Models annotated text and click actions: a URL action with an optional handler, a handler-only
 * action, and a state that holds the clicked item.
 */
package text

class AnnotatedText(val text: String)

fun interface ClickHandler { fun onClick(action: ClickAction) }

abstract class ClickAction

class UriClickAction(val url: String, val handler: ClickHandler? = null) : ClickAction()

class CallbackClickAction(val handler: ClickHandler?) : ClickAction()

class ClickableState(val item: ClickAction?)

object ValueUtils {
    fun rangesEqual(a: Long, b: Long) = a == b
}
