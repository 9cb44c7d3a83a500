/*
 * Gathers many small one-argument callbacks into one class: each instance fixes an integer kind
 * and two captured values, and invoke picks the behaviour for that kind, casting the captured
 * values and the argument to the types that branch needs. The branches cover font resolution,
 * lifecycle observer hand-over, waking and removing waiters, sheet and link semantics, drawing,
 * child placement, regex match tracking, web prompt answers, credential sign-in launches, cache
 * updates and a few direct hand-offs to other classes. The longest path, kind 22, resolves a
 * typeface: it picks a font from a list by style and nearest weight, loads it through a two-level
 * cache, and otherwise falls back to platform typefaces. Several branches change shared state such
 * as waiter queues, job sets, caches and shutdown state, and they do so only while holding that
 * object's lock.
 */
package app.dispatch

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.os.CancellationSignal
import android.view.View
import android.webkit.JsPromptResult
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import androidx.lifecycle.LifecycleOwner
import annotated.AnnotatedRange
import annotated.LinkAnnotation
import annotated.SpanStyle
import annotated.TextLayoutResult
import callbacks.CredentialCallbackLambda
import cameraconfig.CameraDescriptor
import clock.AwaiterQueue
import clock.JobTracker
import closeables.CloseableSession
import com.google.android.gms.auth.api.identity.i_2
import com.stripe.android.common.taptoadd.TapToAddActivity
import com.stripe.android.customersheet.CustomerEphemeralKey
import com.stripe.android.customersheet.injection.StripeCustomerAdapterModule
import com.stripe.android.financialconnections.FinancialConnectionsSheetState
import com.stripe.android.financialconnections.FinancialConnectionsSheetViewModel
import com.stripe.android.financialconnections.launcher.FinancialConnectionsSheetActivityResult
import com.stripe.android.financialconnections.model.FinancialConnectionsSessionManifest
import com.stripe.android.financialconnections.model.SynchronizeSessionResponse
import configs.ConfigPair
import coroutines.Builders
import coroutines.CancellableWaiter
import coroutines.CancellableWaiterImpl
import coroutines.CoroutineScope
import coroutines.CoroutineStart
import coroutines.Job
import credentialerrors.CredentialError
import credentialutil.CredentialUtils
import density.DensityHolder
import density.DensityProvider
import density.DensityScope
import drawcontent.ContentDrawScope
import drawing.DrawScope
import drawing.FillStyle
import drawing.StrokeStyle
import errors.ErrorReporter
import font.DefaultFontSource
import font.FontCacheKey
import font.FontCacheValue
import font.FontCandidate
import font.FontListSource
import font.FontLoadCoroutine
import font.FontLoadResult
import font.FontLoadingHandle
import font.FontLoadingTask
import font.FontRequest
import font.FontResolver
import font.FontResult
import font.FontWeight
import font.GenericFontSource
import font.LoadedFontSource
import graphics.Brush
import graphics.ColorHolder
import graphics.LayerScope
import graphics.LayerScopeImpl
import graphics.PathHolder
import handlers.FunctionAdapter
import intents.CallbackRunnable
import intents.IntentUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import loaders.ResultCallback
import maps.MutableItemSet
import material.DensityStateHolder
import material.RadioDimens
import material.SheetActionLambda
import material.SheetStateHolder
import material.SheetValue
import navigation.HostRouteController
import navigation.RouteController
import placement.Placeable
import placement.PlacementScope
import requestcache.FontRequestHolder
import runtime.CompositionRunner
import runtime.DisposableScope
import runtime.EffectHost
import runtime.MutableValue
import runtime.ReadRecorder
import runtime.ShutdownState
import runtime.ValueState
import saveable.SaveableEntry
import semantics.AccessibilityAction
import semantics.SemanticsActions
import semantics.SemanticsHelpers
import semantics.SemanticsReceiver
import signin.CredentialHolder
import signinintent.CredentialCallback
import signinintent.CredentialRequest
import synthesis.TypefaceSynthesis
import textlinks.InlineMeasureInput
import textlinks.LinkHighlight
import textlinks.LinkInteraction
import textlinks.LinkScope
import textlinks.LinkStyleBuilder
import textlinks.PathShape
import textlinks.TextLayoutUtil
import throwables.ExceptionUtils
import units.Dp
import units.PackedLong
import usecases.ConfigurableUseCase
import values.SheetState
import webprompt.PromptOutcome

/**
 * The kind chooses the branch in invoke, and first and second must match the types that branch
 * casts them to. A mismatch fails with a ClassCastException when invoke runs, not when the
 * instance is built. Kinds above 28 all reach the final else branch.
 */
class DispatchLambda(val kind: Int, val first: Any?, val second: Any?) : Function1<Any?, Any?> {

    /**
     * Builds a kind 8 instance with range as first and interaction as second, which is the order
     * the kind 8 branch reads them back. The scope argument is not kept.
     */
    constructor(scope: LinkScope, range: AnnotatedRange, interaction: LinkInteraction) : this(8, range, interaction)

    /**
     * Kind 22 path: first is the resolver and second the request. A font list family goes through
     * style and weight matching and then a cached load. Any other family goes to the platform
     * typeface lookup at the end. The result is a FontResult, or a FontLoadingHandle if a loading
     * task was started. A family of an unknown type throws IllegalStateException.
     */
    private fun resolveTypeface(input: Any?): Any? {
        val resolver = first as FontResolver
        val request = second as FontRequest
        val onAsyncLoad = input as Function1<Any?, Any?>
        val asyncLoader = resolver.asyncLoader
        val platformLoader = resolver.platformLoader
        val fallback = resolver.fallback
        val family = request.family
        var result: Any?
        if (family !is FontListSource) {
            result = null
        } else {
            var fonts: List<Any?> = family.fonts
            val weight = request.weight
            val style = request.style
            // First pass: keep only fonts whose weight and style both equal the request exactly.
            // If any match, the nearest-weight search is skipped.
            var matches = ArrayList<Any?>(fonts.size)
            for (i in 0 until fonts.size) {
                val font = fonts[i]
                if ((font as FontCandidate).weight == weight && font.style == style) {
                    matches.add(font)
                }
            }
            if (matches.isEmpty()) {
                // No exact match: narrow to the requested style, then pick the closest weight
                val sameStyle = ArrayList<Any?>(fonts.size)
                for (i in 0 until fonts.size) {
                    val font = fonts[i]
                    // An empty list leaves the full font list in place below.
                    if ((font as FontCandidate).style == style) {
                        sameStyle.add(font)
                    }
                }
                if (!sameStyle.isEmpty()) {
                    fonts = sameStyle
                }
                // target is the requested numeric weight. The three branches below differ only in
                // which side of target they prefer, and normal requests also limit how far they
                // search.
                val target = weight.weight
                if (weight.compareTo(FontWeight.NORMAL) < 0) {
                    // Light weights prefer the closest lighter font
                    var lighter: FontWeight? = null
                    var heavier: FontWeight? = null
                    for (i in 0 until fonts.size) {
                        val candidate = (fonts[i] as FontCandidate).weight
                        val value = candidate.weight
                        // Each scan tracks the heaviest candidate below target (lighter) and the
                        // lightest candidate at or above it (heavier). A weight equal to target
                        // ends the scan at once, with both set to it. That can still happen here
                        // when no font had the requested style, because the full list is then
                        // searched.
                        if (value < target) {
                            if (lighter == null || value > lighter.weight) {
                                lighter = candidate
                            }
                        } else {
                            if (value <= target) {
                                lighter = candidate
                                heavier = lighter
                                break
                            }
                            if (heavier == null || value < heavier.weight) {
                                heavier = candidate
                            }
                        }
                    }
                    // Light requests take the nearest lighter weight and use the nearest heavier
                    // one only if none is lighter. Example: request 200 with candidates 300 and
                    // 600 has no lighter font, so lighter becomes 300.
                    if (lighter == null) {
                        lighter = heavier
                    }
                    // Every font with the chosen weight is collected, in list order. Only the
                    // first is loaded below. If the chosen weight is null, for example when the
                    // family is empty, nothing matches and the fallback typeface is used.
                    matches = ArrayList(fonts.size)
                    for (i in 0 until fonts.size) {
                        val font = fonts[i]
                        if ((font as FontCandidate).weight == lighter) {
                            matches.add(font)
                        }
                    }
                } else {
                    val medium = FontWeight.MEDIUM
                    if (weight.compareTo(medium) > 0) {
                        // Bold weights prefer the closest heavier font
                        var lighter: FontWeight? = null
                        var heavier: FontWeight? = null
                        for (i in 0 until fonts.size) {
                            val candidate = (fonts[i] as FontCandidate).weight
                            val value = candidate.weight
                            if (value < target) {
                                if (lighter == null || value > lighter.weight) {
                                    lighter = candidate
                                }
                            } else {
                                if (value <= target) {
                                    lighter = candidate
                                    heavier = lighter
                                    break
                                }
                                if (heavier == null || value < heavier.weight) {
                                    heavier = candidate
                                }
                            }
                        }
                        // Bold requests take the nearest heavier weight when one exists. Example:
                        // request 700 with candidates 300, 600 and 800: lighter ends at 600 and
                        // heavier at 800, so 800 is chosen. With only 300 and 600, 600 is chosen.
                        if (heavier != null) {
                            lighter = heavier
                        }
                        matches = ArrayList(fonts.size)
                        for (i in 0 until fonts.size) {
                            val font = fonts[i]
                            if ((font as FontCandidate).weight == lighter) {
                                matches.add(font)
                            }
                        }
                    } else {
                        // Normal and medium weights search up to medium first
                        var lighter: FontWeight? = null
                        var heavier: FontWeight? = null
                        for (i in 0 until fonts.size) {
                            val candidate = (fonts[i] as FontCandidate).weight
                            // Candidates heavier than medium are ignored in this pass, so a normal
                            // request never jumps past medium while a font at or below medium
                            // exists.
                            if (candidate.weight <= medium.weight) {
                                val value = candidate.weight
                                if (value < target) {
                                    if (lighter == null || value > lighter.weight) {
                                        lighter = candidate
                                    }
                                } else {
                                    if (value <= target) {
                                        lighter = candidate
                                        heavier = lighter
                                        break
                                    }
                                    if (heavier == null || value < heavier.weight) {
                                        heavier = candidate
                                    }
                                }
                            }
                        }
                        // Within the at-or-below-medium set the heavier side wins. Example: a
                        // normal request between candidate A below it and candidate B above it,
                        // both at or below medium, picks B. With only A present, A is picked.
                        if (heavier != null) {
                            lighter = heavier
                        }
                        matches = ArrayList(fonts.size)
                        for (i in 0 until fonts.size) {
                            val font = fonts[i]
                            if ((font as FontCandidate).weight == lighter) {
                                matches.add(font)
                            }
                        }
                        if (matches.isEmpty()) {
                            // Then search from medium upwards
                            val minWeight: FontWeight? = FontWeight.MEDIUM
                            var closest: FontWeight? = null
                            var above: FontWeight? = null
                            for (i in 0 until fonts.size) {
                                val candidate = (fonts[i] as FontCandidate).weight
                                // The second pass looks only at weights at or above medium, again
                                // preferring the nearest heavier one. Example: a normal request
                                // with candidates all above medium picks the lightest of them.
                                if (minWeight == null || candidate.weight >= minWeight.weight) {
                                    val value = candidate.weight
                                    if (value < target) {
                                        if (closest == null || value > closest.weight) {
                                            closest = candidate
                                        }
                                    } else {
                                        if (value <= target) {
                                            closest = candidate
                                            above = closest
                                            break
                                        }
                                        if (above == null || value < above.weight) {
                                            above = candidate
                                        }
                                    }
                                }
                            }
                            if (above != null) {
                                closest = above
                            }
                            matches = ArrayList(fonts.size)
                            for (i in 0 until fonts.size) {
                                val font = fonts[i]
                                if ((font as FontCandidate).weight == closest) {
                                    matches.add(font)
                                }
                            }
                        }
                    }
                }
            }
            val cache = asyncLoader.cache
            val pair: Pair<Any?, Any?>
            // With no candidate left, the resolver's fallback typeface is used and synthesis is
            // not applied.
            if (matches.size > 0) {
                val font = matches[0] as FontCandidate
                var loaded: Any? = null
                run lookup@{
                    // The lock is held only for cache lookups and stores. The blocking load below
                    // runs outside it, so concurrent requests for the same uncached font can each
                    // load it.
                    synchronized(cache.lock) {
                        val key = FontCacheKey(font)
                        var cached = cache.resultCache.g(key) as FontCacheValue?
                        if (cached == null) {
                            cached = cache.permanentCache.get(key) as FontCacheValue?
                        }
                        // Any wrapper found in either cache ends the lookup, even one whose value
                        // is null. In that case loaded stays null and the fallback at the next
                        // step is used without calling the loader again.
                        if (cached != null) {
                            loaded = cached.value
                            return@lookup
                        }
                    }
                    try {
                        loaded = platformLoader.loadBlocking(font)
                    } catch (e: Exception) {
                        // A loader exception puts the fallback typeface in place of the load and
                        // caches nothing, so the font is tried again on the next request.
                        loaded = fallback.invoke(request)
                        return@lookup
                    }
                    val key = FontCacheKey(font)
                    synchronized(cache.lock) {
                        // A null load is recorded in the permanent cache as a wrapper holding
                        // null. This is what lets later requests skip the loader for that font.
                        // Non-null typefaces go to the result cache instead.
                        if (loaded == null) {
                            cache.permanentCache.set(key, FontCacheValue(null))
                        } else {
                            cache.resultCache.k(key, FontCacheValue(loaded))
                        }
                    }
                }
                // The fallback covers both a null load and a cached null, so synthesis always
                // receives a typeface from one of the two sources.
                val typeface = if (loaded == null) fallback.invoke(request) else loaded
                // Synthesis is given the chosen font together with the requested weight and style,
                // which may differ from the font's own when matching fell back to a nearer weight
                // or another style.
                val synthesized = TypefaceSynthesis.apply(request.synthesis, typeface, font, request.weight, request.style)
                pair = Pair(null, synthesized)
            } else {
                val typeface = fallback.invoke(request)
                pair = Pair(null, typeface)
            }
            val pending = pair.first as List<*>?
            val value = pair.second
            if (pending == null) {
                result = FontResult(value, true)
            } else {
                val task = FontLoadingTask(pending, value, request, asyncLoader.cache, onAsyncLoad, platformLoader)
                Builders.launch(asyncLoader.scope, null, CoroutineStart.UNDISPATCHED, FontLoadCoroutine(task, null), 1)
                result = FontLoadingHandle(task)
            }
        }
        if (result == null) {
            // Fall back to the platform's own typefaces
            val typefaces = resolver.systemFonts.resolver
            val source = request.family
            val style = request.style
            val weight = request.weight
            val fontResult: FontResult? = when {
                // A null family and the default family both use the platform default resolver with
                // the requested weight and style. Generic families resolve by name. Loaded sources
                // return their stored typeface directly.
                source == null || source is DefaultFontSource ->
                    FontResult(typefaces.resolveDefault(weight, style), true)
                source is GenericFontSource ->
                    FontResult(typefaces.resolveGeneric(source, weight, style), true)
                source is LoadedFontSource ->
                    FontResult(source.typefaceRef.typeface, true)
                else -> null
            }
            // Reached only for a family that is none of the handled types, including a font list
            // that produced no result above.
            if (fontResult == null) {
                throw IllegalStateException("Could not load font")
            }
            result = fontResult
        }
        return result
    }

    /**
     * Each branch casts first, second and input to its own types. Kinds that only act return Unit,
     * kind 12 returns null, and kind 11 returns an empty string.
     */
    override fun invoke(input: Any?): Any? = when (kind) {
        // Kinds 0 and 7 make no change when invoked. They only return a DisposeAction built from
        // the captured values, with subtypes 1 and 2 respectively.
        0 -> DisposeAction(1, first as ValueState, second as EffectSubject)
        1 -> {
            val controller: RouteController = first as HostRouteController
            val owner = second as LifecycleOwner
            val core = controller.core
            val observer = core.lifecycleObserver
            // The observer moves only when the owner changes: it is removed from the previous
            // owner's lifecycle before being added to the new one, so it is never registered with
            // both. Calling again with the same owner does nothing, and the returned dispose
            // action is empty.
            if (owner != core.lifecycleOwner) {
                val previous = core.lifecycleOwner
                if (previous != null) {
                    previous.lifecycle?.removeObserver(observer)
                }
                core.lifecycleOwner = owner
                owner.lifecycle.addObserver(observer)
            }
            EmptyDisposeAction()
        }
        2 -> {
            val waiters = first as List<CancellableWaiter>
            val queue = second as AwaiterQueue
            val error = input as Throwable?
            if (error != null) {
                val iterator = waiters.iterator()
                while (iterator.hasNext()) {
                    (iterator.next() as CancellableWaiterImpl).resumeWithError(error)
                }
            } else {
                for (waiter in waiters) {
                    (waiter as CancellableWaiterImpl).resumeWithValue(Unit)
                }
            }
            // The waiters are removed from the queue only after they have all been resumed, and
            // under the queue's lock because other code can add awaiters to the same list at the
            // same time.
            synchronized(queue.lock) {
                queue.awaiters.removeAll(waiters)
            }
            Unit
        }
        3 -> {
            val tracker = first as JobTracker
            val job = second as Job
            // Drops the finished job from the tracker's set under its lock. Removing a job that is
            // not in the set has no effect.
            synchronized(tracker.lock) {
                tracker.jobs.remove(job)
            }
            Unit
        }
        4 -> {
            val current = first as SheetState
            val onChange = second as Function1<SheetState, Any?>
            val updated = input as SheetState
            // The callback fires only when the new state differs from the captured one, so echoing
            // the same state back does not trigger it.
            if (current != updated) {
                onChange.invoke(updated)
            }
            Unit
        }
        5 -> {
            val highlight = first as LinkHighlight
            val brush = second as Brush
            val scope = input as ContentDrawScope
            // The content is drawn first, so the highlight rectangle in the brush is painted on
            // top of it, and only while the link is hovered or pressed.
            scope.drawContent()
            if (highlight.hoveredState.value as Boolean || highlight.pressedState.value as Boolean) {
                DrawScope.drawRectDefaults(scope, brush, 0L, 0L, 0.0f, null, 126)
            }
            Unit
        }
        6 -> {
            val measurables = first as List<*>
            val measureInput = second as InlineMeasureInput
            val scope = input as PlacementScope
            // A null result from measuring leaves nothing placed. Each offset lambda is called at
            // placement time, so it reads the position current at that moment. A null lambda
            // places the child at packed offset 0.
            val placements = TextLayoutUtil.measureInlines(measurables, measureInput.constraints)
            if (placements != null) {
                for (i in 0 until placements.size) {
                    val entry = placements[i] as Pair<*, *>
                    val placeable = entry.first as Placeable
                    val offset = entry.second as Function0<*>?
                    PlacementScope.place(scope, placeable, if (offset != null) (offset.invoke() as PackedLong).packed else 0L)
                }
            }
            Unit
        }
        7 -> DisposeAction(2, first as EffectHost, second as SaveableEntry)
        8 -> {
            val range = first as AnnotatedRange
            val interactions = (second as LinkInteraction).interactions
            val builder = input as LinkStyleBuilder
            val link = range.item as LinkAnnotation
            // Styles are layered in order, base, then focused, then hovered, then pressed, with
            // each active layer merged onto the one before. Example: with only the hover flag set,
            // focusedStyle is the base merged with null, and hoveredStyle is that merged with the
            // link's hovered style.
            val styles = link.styles()
            var pressedStyle: SpanStyle? = null
            val baseStyle: SpanStyle? = styles?.style
            // Interaction flags: 1 focused, 2 hovered, 4 pressed
            var focusedStyle: SpanStyle? =
                if ((interactions.flags() and 1) != 0) link.styles()?.focusedStyle else null
            if (baseStyle != null) {
                focusedStyle = baseStyle.merge(focusedStyle)
            }
            var hoveredStyle: SpanStyle? =
                if ((interactions.flags() and 2) != 0) link.styles()?.hoveredStyle else null
            if (focusedStyle != null) {
                hoveredStyle = focusedStyle.merge(hoveredStyle)
            }
            if ((interactions.flags() and 4) != 0) {
                val latest = link.styles()
                if (latest != null) {
                    pressedStyle = latest.pressedStyle
                }
            }
            // If neither the base nor the focused or hovered layers produced a style, the pressed
            // style (or null) is used on its own.
            val merged = if (hoveredStyle != null) hoveredStyle.merge(pressedStyle) else pressedStyle
            val ref = kotlin.jvm.internal.F_2(0)
            // The combined modifier is rebuilt from builder.base on every call, so styles from
            // earlier calls do not build up.
            builder.combined = builder.base.then(LinkStyleLambda(ref, range, merged, 5))
            Unit
        }
        9 -> {
            val scope = first as LinkScope
            val range = second as AnnotatedRange
            val layer = input as LayerScope
            val text = scope.text
            val layoutState = scope.layoutResultState
            val layout = layoutState.value as TextLayoutResult?
            var shape: PathShape? = null
            val layoutText = layout?.input?.text
            var path: PathHolder? = null
            // The clip path is built only when the stored layout was made from the current text. A
            // stale layout leaves the layer without a shape or clip.
            if (text == layoutText) {
                val current = layoutState.value as TextLayoutResult?
                if (current != null) {
                    val paragraphs = current.paragraphs
                    val linkRange = LinkScope.visibleRange(range, current)
                    if (linkRange != null) {
                        val end = linkRange.end
                        val start = linkRange.start
                        val linkPath = current.getPathForRange(start, end)
                        val startBox = current.getBoundingBox(start)
                        val lastIndex = end - 1
                        val endBox = current.getBoundingBox(lastIndex)
                        // When the link's first and last characters lie on one line, the left edge
                        // is the smaller of their box lefts. A link that wraps starts from x = 0.
                        val left = if (paragraphs.getLineForOffset(start) == paragraphs.getLineForOffset(lastIndex)) {
                            Math.min(endBox.left, startBox.left)
                        } else {
                            0.0f
                        }
                        // Example: left 12.5 and top 40 produce a translation of (-12.5, -40),
                        // which moves the link's top-left corner to the origin of the path's
                        // coordinate space.
                        val top = startBox.top
                        val xBits = left.toRawBits().toLong()
                        // Packs (-left, -top) by flipping the sign bit of both halves
                        val offset = ((top.toRawBits().toLong() and 0xffffffffL) or (xBits shl 32)) xor -0x7fffffff80000000L
                        val matrix = linkPath.matrix
                        // The path's matrix is created on first use and reset after that, so a
                        // translation from an earlier call is not carried over.
                        if (matrix == null) {
                            linkPath.matrix = Matrix()
                        } else {
                            matrix.reset()
                        }
                        linkPath.matrix!!.setTranslate(
                            Float.fromBits((offset shr 32).toInt()),
                            Float.fromBits((offset and 0xffffffffL).toInt())
                        )
                        linkPath.path.transform(linkPath.matrix!!)
                        path = linkPath
                    }
                }
            }
            if (path != null) {
                shape = PathShape(path)
            }
            // Shape and clip are set together, and only when a path was built, so the layer's
            // existing shape stays as it was when the link is not visible.
            if (shape != null) {
                val layerImpl = layer as LayerScopeImpl
                layerImpl.setShape(shape)
                layerImpl.setClip(true)
            }
            Unit
        }
        10 -> {
            val fixedPlacements = first as List<*>?
            val lazyPlacements = second as List<*>?
            val scope = input as PlacementScope
            // Fixed placements use offsets already packed. Lazy ones use lambdas called now, with
            // 0 when the lambda is null. Fixed children are placed first.
            if (fixedPlacements != null) {
                for (i in 0 until fixedPlacements.size) {
                    val entry = fixedPlacements[i] as Pair<*, *>
                    PlacementScope.place(scope, entry.first as Placeable, (entry.second as PackedLong).packed)
                }
            }
            if (lazyPlacements != null) {
                for (i in 0 until lazyPlacements.size) {
                    val entry = lazyPlacements[i] as Pair<*, *>
                    val placeable = entry.first as Placeable
                    val offset = entry.second as Function0<*>?
                    PlacementScope.place(scope, placeable, if (offset != null) (offset.invoke() as PackedLong).packed else 0L)
                }
            }
            Unit
        }
        11 -> {
            val start = first as kotlin.jvm.internal.Ref.IntRef
            val end = second as kotlin.jvm.internal.Ref.IntRef
            val match = input as MatchResult
            // start records only the first match's start, because -1 marks it as unset. Example:
            // matches at 2..3 and 6..7 give start 2 and end 8.
            if (start.element == -1) {
                start.element = match.range.first
            }
            // end is overwritten by every match and is exclusive, one past the last matched
            // character. Returning an empty string removes each match from the text it replaces.
            end.element = match.range.last + 1
            ""
        }
        12 -> {
            val prompt = second as JsPromptResult
            val outcome = input as PromptOutcome
            // On failure the error is reported and the prompt is cancelled.
            if (outcome.failed) {
                ErrorReporter.report(outcome.error!!)
                prompt.cancel()
            } else {
                // A successful outcome with a null value also cancels the prompt, so the prompt is
                // always either confirmed or cancelled.
                val answer = outcome.value as String?
                if (answer != null) {
                    prompt.confirm(answer)
                } else {
                    prompt.cancel()
                }
            }
            null
        }
        13 -> {
            val onClose = first as Function0<*>
            val shouldClose = second as Function0<*>?
            val session = input as CloseableSession
            onClose.invoke()
            // onClose always runs first. The session is then closed unless shouldClose is present
            // and returns false, and a null shouldClose counts as true.
            if (if (shouldClose != null) shouldClose.invoke() as Boolean else true) {
                session.close()
            }
            Unit
        }
        14 -> {
            val sheet = first as SheetStateHolder
            val anchored = sheet.anchoredState
            val scope = second as CoroutineScope
            val semantics = input as SemanticsReceiver
            // An inactive sheet gets no actions. An active one always gets dismiss.
            if (sheet.isActive()) {
                SemanticsHelpers.dismiss(SheetActionLambda(sheet, scope, 0), semantics)
                val current = (anchored.currentValueState as MutableValue).value
                val halfExpanded = SheetValue.HalfExpanded
                // A half-expanded sheet offers expand. Otherwise collapse is offered only when a
                // half-expanded anchor exists, so a sheet with no half-expanded anchor gets
                // neither action.
                if (current == halfExpanded) {
                    val expand = SheetActionLambda(sheet, scope, 1)
                    semantics.set(SemanticsActions.EXPAND, AccessibilityAction(null, expand))
                } else if (anchored.anchors().positions.containsKey(halfExpanded)) {
                    val collapse = SheetActionLambda(sheet, scope, 2)
                    semantics.set(SemanticsActions.COLLAPSE, AccessibilityAction(null, collapse))
                }
            }
            Unit
        }
        15 -> {
            val description = first as String
            val onClick = second as Function0<*>
            val semantics = input as SemanticsReceiver
            // The content description is set before the click action, both on the same receiver.
            SemanticsHelpers.setDescription(semantics, description)
            SemanticsHelpers.onClick(FunctionAdapter(onClick, 1), semantics)
            Unit
        }
        16 -> {
            val color = first as ValueState
            val dotRadius = second as ValueState
            val scope = input as DrawScope
            val strokeWidth = scope.toPx(RadioDimens.strokeWidth)
            val ringColor = (color.value as ColorHolder).value
            val outerRadius = scope.toPx(RadioDimens.radius)
            // Subtracting half the stroke keeps the ring inside the outer radius. Example: radius
            // 10 px and stroke 2 px draw the stroke centred at 9, covering 8 to 10.
            val halfStroke = strokeWidth / 2
            DrawScope.drawCircleDefaults(scope, ringColor, outerRadius - halfStroke, 0L, StrokeStyle(strokeWidth, 0.0f, 0, 0, 30), 108)
            // The inner dot is drawn only for a dot radius above 0 dp, and it is also reduced by
            // half the stroke width.
            if (Dp.compare((dotRadius.value as Dp).value, 0.0f) > 0) {
                DrawScope.drawCircleDefaults(scope, (color.value as ColorHolder).value,
                    scope.toPx((dotRadius.value as Dp).value) - halfStroke, 0L, FillStyle.INSTANCE, 108)
            }
            Unit
        }
        17 -> {
            val holder = first as DensityStateHolder
            val provider = second as DensityProvider
            val densityScope = input as DensityScope
            // Each call stores a new holder built from the provider and the current density scope,
            // replacing the previous value.
            holder.state.value = DensityHolder(provider, densityScope)
            Unit
        }
        18 -> {
            val recorder = first as ReadRecorder
            val readSet = second as MutableItemSet?
            recorder.recordRead(input)
            if (readSet != null) {
                readSet.add(input)
            }
            Unit
        }
        19 -> {
            val runner = first as CompositionRunner
            val cause = second as Throwable?
            val completion = input as Throwable?
            synchronized(runner.stateLock) {
                // The close cause is the captured cause, if any. A completion throwable is
                // attached to it as suppressed unless it is a cancellation. With no cause, a
                // completion error is dropped and the close cause becomes null.
                val closeCause = if (cause != null) {
                    var suppressed = completion
                    if (suppressed != null) {
                        if (suppressed is CancellationException) {
                            suppressed = null
                        }
                        if (suppressed != null) {
                            ExceptionUtils.addSuppressed(cause, suppressed)
                        }
                    }
                    cause
                } else {
                    null
                }
                // The close cause and the ShutDown state are published under the same lock, so
                // code that sees ShutDown also sees the cause.
                runner.closeCause = closeCause
                runner.state.publish(ShutdownState.ShutDown)
            }
            Unit
        }
        20 -> {
            val executor = first as Executor
            val callback = second as ResultCallback
            val error = input as CredentialError
            // The error callback runs on the given executor, not on the thread that delivered the
            // error.
            executor.execute(CallbackRunnable(callback, error, 0))
            Unit
        }
        21 -> {
            val cancellationSignal = first as CancellationSignal?
            val holder = second as CredentialHolder
            val context = holder.context
            val signInResult = input as i_2
            // A request already cancelled launches nothing.
            if (CredentialUtils.isCancelled(cancellationSignal)) {
                Unit
            } else {
                // The sign-in flow is started through the hidden activity, with the result
                // receiver and the flow's pending intent passed in the intent extras.
                val intent = Intent(context, HiddenActivity::class.java)
                IntentUtils.prepareIntent(holder.resultReceiver, intent, "BEGIN_SIGN_IN")
                intent.putExtra("EXTRA_FLOW_PENDING_INTENT", signInResult.a)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    val onFailure = CredentialCallbackLambda(holder, 29)
                    // A failed launch reports failure only if the request was not cancelled in the
                    // meantime.
                    if (!CredentialUtils.isCancelled(cancellationSignal)) {
                        onFailure.invoke()
                    }
                }
                Unit
            }
        }
        22 -> resolveTypeface(input)
        23 -> {
            val requestCache = first as FontRequestHolder
            val request = second as FontRequest
            val loadResult = input as FontLoadResult
            // The request cache is updated under its lock. Cacheable results are passed to k and
            // all others to l, both keyed by the same request.
            synchronized(requestCache.lock) {
                if (loadResult.isCacheable()) {
                    requestCache.resultCache.k(request, loadResult)
                } else {
                    requestCache.resultCache.l(request)
                }
            }
            Unit
        }
        24 -> {
            val cancellationSignal = first as CancellationSignal?
            val signInRequest = second as CredentialRequest
            val context = signInRequest.context
            val pendingIntent = input as PendingIntent
            // Same launch pattern as kind 21, but the pending intent comes directly from the
            // argument and the action tag differs.
            if (CredentialUtils.isCancelled(cancellationSignal)) {
                Unit
            } else {
                val intent = Intent(context, HiddenActivity::class.java)
                IntentUtils.prepareIntent(signInRequest.resultReceiver, intent, "SIGN_IN_INTENT")
                intent.putExtra("EXTRA_FLOW_PENDING_INTENT", pendingIntent)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    val onFailure = CredentialCallback(signInRequest, 0)
                    // As in kind 21, a launch failure is reported only while the request is still
                    // not cancelled.
                    if (!CredentialUtils.isCancelled(cancellationSignal)) {
                        onFailure.invoke()
                    }
                }
                Unit
            }
        }
        25 -> {
            val configs = first as HashMap<*, *>
            val camera = second as CameraDescriptor
            val useCase = input as ConfigurableUseCase
            // Each use case must have an entry in the captured map. A missing entry makes
            // requireNotNull throw IllegalArgumentException before any merge.
            val pair = requireNotNull(configs[useCase]) as ConfigPair
            useCase.mergeConfigs(camera, pair.primary, pair.secondary)
        }
        // From here on, first, second and input are passed unchanged to static members of the
        // named classes, and any kind above 28 reaches the last of them.
        26 -> TapToAddActivity.s(first as TapToAddActivity, second as View, input as DisposableScope)
        27 -> StripeCustomerAdapterModule.Companion.a(first as Context, second as CoroutineContext,
            input as CustomerEphemeralKey)
        28 -> FinancialConnectionsSheetViewModel.l(first as FinancialConnectionsSessionManifest,
            second as SynchronizeSessionResponse, input as FinancialConnectionsSheetState)
        else -> FinancialConnectionsSheetViewModel.f(first as FinancialConnectionsSheetActivityResult,
            second as Int?, input as FinancialConnectionsSheetState)
    }
}
