/*
 * Tests each DispatchLambda kind by its effect on the objects it captured. call builds a
 * DispatchLambda from a kind and two captured values and invokes it with one input, so each test
 * reads as kind, captures and input. DispatchLambdaTest runs plain JUnit with hand-made lifecycle
 * owners, queues and receivers. DispatchLambdaAndroidTest runs under Robolectric for drawing, web
 * prompts, intents and views: a fake canvas records draw calls as strings, and shadows expose
 * started activities, cancelled prompts and logs.
 */
package app.dispatch

import android.app.*
import android.content.*
import android.graphics.*
import android.os.*
import android.view.View
import android.webkit.*
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import androidx.lifecycle.*
import annotated.*
import cameraconfig.CameraDescriptor
import clock.*
import closeables.CloseableSession
import com.google.android.gms.auth.api.identity.i_2
import com.stripe.android.common.taptoadd.TapToAddActivity
import com.stripe.android.customersheet.CustomerEphemeralKey
import com.stripe.android.customersheet.injection.StripeCustomerAdapterModule
import com.stripe.android.financialconnections.*
import com.stripe.android.financialconnections.launcher.*
import com.stripe.android.financialconnections.model.*
import configs.ConfigPair
import coroutines.*
import credentialerrors.*
import density.*
import drawcontent.ContentDrawScope
import graphics.*
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import loaders.ResultCallback
import maps.MutableItemSet
import material.*
import navigation.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import placement.*
import runtime.*
import saveable.SaveableEntry
import semantics.*
import signin.*
import signinintent.*
import textlinks.*
import units.*
import usecases.ConfigurableUseCase
import values.SheetState
import webprompt.PromptOutcome
import java.util.concurrent.*

private fun call(kind: Int, first: Any?, second: Any?, input: Any? = null) = DispatchLambda(kind, first, second)(input)

class DispatchLambdaTest {
    // Keeps observers in a plain list and always reports RESUMED, so a test can read which owner
    // holds an observer.
    class TestLifecycle : Lifecycle() {
        val observers = ArrayList<LifecycleObserver>()
        override fun addObserver(o: LifecycleObserver) { observers.add(o) }
        override fun removeObserver(o: LifecycleObserver) { observers.remove(o) }
        override val currentState = State.RESUMED
    }
    private fun owner() = object : LifecycleOwner { override val lifecycle = TestLifecycle() }
    // Valid only for owners made by owner(); any other lifecycle fails the cast.
    private fun LifecycleOwner.observers() = (lifecycle as TestLifecycle).observers

    @Test fun disposeHandles() {
        val v = listOf(MutableValue(1), EffectSubject(), EffectHost(), SaveableEntry())
        // Kind 0 yields a DisposeAction tagged 1 and kind 7 one tagged 2, each carrying its two
        // captured values in order.
        val (a, b) = listOf(call(0, v[0], v[1]), call(7, v[2], v[3])).map { it as DisposeAction }
        assertEquals(listOf(1, v[0], v[1], 2, v[2], v[3]), listOf(a.kind, a.first, a.second, b.kind, b.first, b.second))
    }

    @Test fun movesLifecycleObserver() {
        val o = object : LifecycleObserver {}
        val (old, new) = List(2) { owner() }
        val core = RouteCore(o, old)
        // RouteCore starts on old, so the observer is put on old by hand to match.
        old.observers().add(o)
        // Handing over the owner already held returns EmptyDisposeAction and leaves the observer
        // where it is.
        assertTrue(call(1, HostRouteController(core), old) is EmptyDisposeAction)
        assertEquals(listOf(o), old.observers())
        // A new owner moves the observer from old to new, and core then points at new.
        call(1, HostRouteController(core), new)
        assertEquals(listOf(listOf(), listOf(o)), listOf(old.observers(), new.observers()))
        assertSame(new, core.lifecycleOwner)
    }

    @Test fun resumesWaiters() {
        val queue = AwaiterQueue()
        val (a, b) = List(2) { CancellableWaiterImpl() }
        val error = Error()
        queue.awaiters.addAll(listOf(a, b))
        // With no input, the listed waiters resume with success and leave the queue; waiters not
        // listed stay queued.
        call(2, listOf(a), queue)
        assertEquals(listOf(b), queue.awaiters)
        // An error as input resumes the listed waiter with that failure instead.
        call(2, listOf(b), queue, error)
        assertEquals(listOf(Result.success(Unit), Result.failure<Unit>(error), listOf<Any>()), listOf(a.result, b.result, queue.awaiters))
    }

    @Test fun dropsFinishedJob() {
        val t = JobTracker()
        val (job, running) = List(2) { Job() }
        t.jobs.addAll(listOf(job, running))
        // Only the given job is removed; the other stays tracked.
        call(3, t, job)
        assertEquals(setOf(running), t.jobs)
    }

    @Test fun sheetStateChange() {
        val seen = ArrayList<SheetState>()
        val f = { s: SheetState -> seen.add(s) }
        val hidden = SheetState(SheetValue.Hidden)
        // An equal state does not call the listener; only a changed value (Expanded to Hidden)
        // does, so SheetState equality must compare values.
        call(4, SheetState(SheetValue.Expanded), f, SheetState(SheetValue.Expanded))
        call(4, SheetState(SheetValue.Expanded), f, hidden)
        assertEquals(listOf(hidden), seen)
    }

    @Test fun placesInlineContent() {
        val (a, b) = List(2) { Placeable() }
        var constraints = 0L
        val s = PlacementScope()
        // Each entry pairs a measure function with an offset. Every function receives the input's
        // constraints (42), and a null offset places at 0.
        call(6, listOf({ c: Long -> constraints = c
        a } to PackedLong(5L), { _: Long -> b } to null), InlineMeasureInput(42L), s)
        assertEquals(42L, constraints)
        assertEquals(listOf(a to 5L, b to 0L), s.placed)
    }

    @Test fun linkStyles() {
        val styles = LinkStyles(SpanStyle(color = 1), SpanStyle(background = 2), SpanStyle(color = 3), SpanStyle(underline = true))
        val range = AnnotatedRange(LinkAnnotation(styles), 2, 5)
        val b = LinkStyleBuilder(StyleChain())
        call(8, range, LinkInteraction(InteractionFlags(false, true, true)), b)
        val step = b.combined!!.steps.single()
        // The one recorded step has color 3 and underline but no background 2, so with these flags
        // the third and fourth styles apply and the second does not; color 1, if applied, is
        // overridden.
        assertEquals(SpanStyle(color = 3, underline = true), step.style)
        assertSame(range, step.range)
    }

    @Test fun placesFixedThenLazy() {
        val (a, b, c) = List(3) { Placeable() }
        val s = PlacementScope()
        // Fixed placeables go first at their offsets, then the lazy ones, whose offset function is
        // called, or 0 when it is null.
        call(10, listOf(a to PackedLong(1L)), listOf(b to { PackedLong(2L) }, c to null), s)
        assertEquals(listOf(a to 1L, b to 2L, c to 0L), s.placed)
    }

    @Test fun matchSpan() {
        // -1 marks no match yet, so the first match sets the start.
        val start = Ref.IntRef().apply { element = -1 }
        val end = Ref.IntRef()
        Regex("b+").findAll("aaabbaaaab").forEach { assertEquals("", call(11, start, end, it)) }
        // The matches are "bb" at 3 to 5 and "b" at 9 to 10; the start stays at the first match
        // and the end moves to the last.
        assertEquals(3 to 10, start.element to end.element)
    }

    @Test fun closesSession() {
        var closed = 0
        val (open, session) = List(2) { CloseableSession() }
        // The callback runs on both calls. A predicate that returns false keeps the session open,
        // while a null predicate closes it.
        call(13, { closed++ }, { false }, open)
        call(13, { closed++ }, null, session)
        assertEquals(listOf(2, false, true), listOf(closed, open.closed, session.closed))
    }

    @Test fun sheetSemantics() {
        val h = SheetValue.HalfExpanded
        val e = SheetValue.Expanded
        fun actions(value: SheetValue, vararg anchors: SheetValue): Pair<SheetStateHolder, Map<String, Any>> {
            val sheet = SheetStateHolder(AnchoredState(MutableValue(value), SheetAnchors(anchors.associateWith { 0f })))
            // The scope runs nothing, and the value is read as soon as the action returns.
            return sheet to SemanticsReceiver().also { call(14, sheet, object : CoroutineScope {}, it) }.values
        }
        // At HalfExpanded with only that anchor, Dismiss and Expand are offered, and Expand sets
        // Expanded even though no Expanded anchor exists.
        val (half, set) = actions(h, h)
        assertEquals(setOf("Dismiss", "Expand"), set.keys)
        (set["Expand"] as AccessibilityAction).action()
        assertEquals(e, half.anchoredState.currentValueState.value)
        // Expanded offers Collapse only when a HalfExpanded anchor exists, and Dismiss always; a
        // Hidden sheet offers nothing.
        assertEquals(listOf(setOf("Dismiss", "Collapse"), setOf("Dismiss"), setOf()),
            listOf(actions(e, h).second.keys, actions(e).second.keys, actions(SheetValue.Hidden, h).second.keys))
    }

    @Test fun descriptionAndClick() {
        var clicks = 0
        val r = SemanticsReceiver()
        call(15, "Close", { clicks++ }, r)
        assertEquals("Close", r.values["ContentDescription"])
        // OnClick reports true and runs the captured lambda once.
        assertTrue((r.values["OnClick"] as AccessibilityAction).action())
        assertEquals(1, clicks)
    }

    @Test fun publishesDensity() {
        val h = DensityStateHolder()
        val p = DensityProvider()
        val s = DensityScope()
        call(17, h, p, s)
        // The holder's state becomes a DensityHolder of the provider and the scope, compared by
        // equality.
        assertEquals(DensityHolder(p, s), h.state.value)
    }

    @Test fun recordsRead() {
        val r = ReadRecorder()
        val set = MutableItemSet()
        call(18, r, set, "x")
        // Every read is logged in order; a null set only skips the adding.
        call(18, r, null, "y")
        assertEquals(listOf("x", "y"), r.reads)
        assertEquals(setOf("x"), set.items)
    }

    @Test fun runnerShutdown() {
        val r = CompositionRunner()
        val (cause, other) = List(2) { Error() }
        // A cancellation input stores the captured cause as closeCause and publishes ShutDown.
        call(19, r, cause, CancellationException())
        assertSame(cause, r.closeCause)
        assertEquals(ShutdownState.ShutDown, r.state.published)
        call(19, r, cause, other)
        // Another error is attached to cause as suppressed. Cause given as its own input must add
        // nothing and must not throw, although Throwable.addSuppressed rejects self-suppression.
        call(19, r, cause, cause)
        assertEquals(listOf(other), cause.suppressed.toList())
        // With no captured cause, closeCause ends up null.
        call(19, r, null, other)
        assertNull(r.closeCause)
    }

    @Test fun credentialError() {
        val errors = ArrayList<CredentialError>()
        val posted = ArrayList<Runnable>()
        val e = CredentialError("t", "m")
        call(20, Executor { posted.add(it) }, ResultCallback { errors.add(it) }, e)
        // The error is posted to the executor rather than delivered at once; the callback runs
        // only when the posted runnable does.
        assertEquals(0, errors.size)
        posted.single().run()
        assertEquals(listOf(e), errors)
    }

    @Test fun mergesCameraConfigs() {
        val u = ConfigurableUseCase()
        val configs = hashMapOf(u to ConfigPair(mapOf("a" to 1), mapOf("a" to 2, "b" to 3)))
        // Entries of the pair's first map win over the second (a is 1, not 2), and the
        // descriptor's id is added under cameraId.
        assertEquals(mapOf("a" to 1, "b" to 3, "cameraId" to "0"), call(25, configs, CameraDescriptor("0"), u))
        // A use case missing from the map is rejected.
        assertThrows(IllegalArgumentException::class.java) { call(25, configs, CameraDescriptor("0"), ConfigurableUseCase()) }
    }

    @Test fun financialSheet() {
        val m = FinancialConnectionsSessionManifest()
        val sync = SynchronizeSessionResponse()
        val r = FinancialConnectionsSheetActivityResult()
        val st = FinancialConnectionsSheetState()
        // Kind 28 copies the manifest and the sync response into the state; kind 99 copies the
        // result and the code instead.
        assertEquals(listOf(st.copy(m, sync), st.copy(result = r, resultCode = 7)), listOf(call(28, m, sync, st), call(99, r, 7, st)))
    }
}

@RunWith(RobolectricTestRunner::class)
class DispatchLambdaAndroidTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ops = ArrayList<String>()
    /**
     * A 40 by 30 scope at density 2 whose canvas writes each rect or circle call into ops, with
     * the paint's color, style and stroke.
     */
    private val scope = object : ContentDrawScope {
        override val canvas = object : Canvas() {
            override fun drawRect(l: Float, t: Float, r: Float, b: Float, p: Paint) { ops.add("rect $l $t $r $b ${p.color}") }
            override fun drawCircle(x: Float, y: Float, r: Float, p: Paint) { ops.add("circle $x $y $r ${p.style} ${p.strokeWidth}") }
        }
        override val density = 2f
        override val width = 40f
        override val height = 30f
        override fun drawContent() { ops.add("content") }
    }

    @Test fun linkHighlight() {
        // Only the second flag differs. True draws the content and then a brush-coloured rect over
        // the whole 40 by 30 area; false draws only the content.
        listOf(true, false).forEach { call(5, LinkHighlight(MutableValue(false), MutableValue(it)), Brush(Color.RED), scope) }
        assertEquals(listOf("content", "rect 0.0 0.0 40.0 30.0 ${Color.RED}", "content"), ops)
    }

    @Test fun radioButton() {
        listOf(6f, 0f).forEach { call(16, MutableValue(ColorHolder(Color.BLUE)), MutableValue(Dp(it)), scope) }
        val ring = "circle 20.0 15.0 18.0 STROKE 4.0"
        // Both calls draw a ring centred on the 40 by 30 area with radius 18 and stroke 4, which
        // at density 2 are 9 and 2. Only Dp(6) adds a filled circle of radius 10.
        assertEquals(listOf(ring, "circle 20.0 15.0 10.0 FILL 0.0", ring), ops)
    }

    @Test fun clipsLayerToLink() {
        val layout = MutableValue(TextLayoutResult(TextLayoutInput("hello world"), Paragraphs(intArrayOf(0, 6), 11, 10f, 20f)))
        val layer = LayerScopeImpl()
        call(9, LinkScope("hello world", layout), AnnotatedRange(null, 2, 5), layer)
        val bounds = RectF()
        layer.layerShape!!.path.path.computeBounds(bounds, true)
        // The clip path for the characters 2 to 5 is expected to span 30 by 20 from the origin.
        assertEquals(RectF(0f, 0f, 30f, 20f), bounds)
        assertTrue(layer.clip)
    }

    @Test fun promptAnswer() {
        val done = ArrayList<JsResult>()
        val (yes, no, failed) = List(3) { JsPromptResult { r -> done.add(r) } }
        // A text outcome confirms the prompt with that text, and a null one cancels it. One with
        // an error cancels, returns null and logs the error under ErrorReporter.
        call(12, null, yes, PromptOutcome("yes"))
        call(12, null, no, PromptOutcome(null))
        assertNull(call(12, null, failed, PromptOutcome(null, Error("boom"))))
        // Only the confirmed prompt reached its receiver; the cancelled ones are checked through
        // the shadow.
        assertEquals(listOf(yes), done)
        assertEquals("yes", yes.stringResult)
        assertTrue(shadowOf(no).wasCancelled())
        assertTrue(shadowOf(failed).wasCancelled())
        assertEquals("boom", ShadowLog.getLogsForTag("ErrorReporter").single().throwable.message)
    }

    @Test fun startsSignIn() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val errors = ArrayList<CredentialError>()
        val cb = ResultCallback { errors.add(it) }
        val receiver = ResultReceiver(null)
        val pending = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        fun launch(signal: CancellationSignal?, c: Context) {
            // Kind 21 takes the pending intent out of i_2, and kind 24 takes it directly. They
            // start in this order, which the loop below relies on.
            call(21, signal, CredentialHolder(c, receiver, cb), i_2(pending))
            call(24, signal, CredentialRequest(c, receiver, cb), pending)
        }
        launch(null, activity)
        // Both launches target HiddenActivity with their TYPE, the result receiver and the pending
        // intent as extras.
        listOf("SIGN_IN_INTENT", "BEGIN_SIGN_IN").forEach {
            val i = shadowOf(activity).nextStartedActivity
            val x = i.extras!!
            assertEquals(listOf(HiddenActivity::class.java.name, it, receiver, pending),
                listOf(i.component!!.className, x["TYPE"], x["RESULT_RECEIVER"], x["EXTRA_FLOW_PENDING_INTENT"]))
        }
        val failing = object : ContextWrapper(app) { override fun startActivity(intent: Intent?) = throw ActivityNotFoundException() }
        // A cancelled signal starts nothing and reports no error, even when starting would throw.
        listOf(activity, failing).forEach { launch(CancellationSignal().apply { cancel() }, it) }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(errors.isEmpty())
        launch(null, failing)
        // Without cancellation, each ActivityNotFoundException from the failing context reaches
        // the callback as one error.
        assertEquals(2, errors.size)
    }

    @Test fun tapToAdd() {
        val v = View(app)
        val effect = call(26, TapToAddActivity(), v, DisposableScope()) as DisposableEffectResult
        assertTrue(v.keepScreenOn)
        // Disposing the returned effect turns keepScreenOn off again.
        effect.dispose()
        assertFalse(v.keepScreenOn)
    }

    @Test fun customerAdapter() {
        val a = call(27, app, EmptyCoroutineContext, CustomerEphemeralKey("cus", "ek")) as StripeCustomerAdapterModule.Adapter
        // The adapter carries the key's customer id and ephemeral key.
        assertEquals(listOf("cus", "ek"), listOf(a.customerId, a.ephemeralKey))
    }
}
