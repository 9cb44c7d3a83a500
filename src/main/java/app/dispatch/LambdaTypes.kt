package app.dispatch

import annotated.AnnotatedRange
import annotated.SpanStyle
import kotlin.jvm.internal.F_2
import runtime.DisposableEffectResult

// A dispose handle whose kind names the undo; kinds 0 and 7 hand it back without running it.
class DisposeAction(val kind: Int, val first: Any?, val second: Any?)
class EmptyDisposeAction : DisposableEffectResult { override fun dispose() {} }
class EffectSubject

// A style step of a link: lays style over the characters of range.
class LinkStyleLambda(val ref: F_2, val range: AnnotatedRange, val style: SpanStyle?, val kind: Int) : (Array<SpanStyle?>) -> Unit {
    override fun invoke(styles: Array<SpanStyle?>) {
        if (style != null) for (i in range.start until range.end) styles[i] = styles[i]?.merge(style) ?: style
    }
}
