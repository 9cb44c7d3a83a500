/*
 * Plain JVM tests for DispatchAction. Each test exercises one or two kind codes with the arguments
 * that kind expects and checks the visible effect. run builds and invokes the action in one step,
 * and xy packs two floats as bit patterns, x high and y low, matching the layout code. Kind 5 goes
 * through the global Initializer queue, and kind 18 uses the two-argument constructor.
 */
package app.dispatch

import actions.ActionAdapter
import actions.ActionSource
import activity.ActivityResult
import camera.CameraAvailabilityListener
import camera.CameraCallbackEvent
import com.stripe.android.common.nfcscan.NfcScanningAction
import com.stripe.android.customersheet.CustomerAdapter
import com.stripe.android.customersheet.CustomerEphemeralKey
import com.stripe.android.link.ui.menu.LinkMenuItem
import compat.ActionLock
import coroutines.CoroutineScopeHolder
import counting.Counter
import credentialrequests.CredentialRequest
import credentials.CredentialHolder
import dimensions.SizeValue
import drawing.DrawingScope
import editing.EditValue
import flags.FlagHolder
import geometry.PackedLong
import geometry.PackedSize
import lambdas.SuspendFunctionWrapper
import modifiers.CallbackNode
import modifiers.NodeEvent
import navigation.BackStackEntry
import observers.ObserverHandle
import offsets.TextOffset
import org.junit.Assert.*
import org.junit.Test
import scatter.ObjectSet
import serialdescriptors.EnumKind
import serialdescriptors.SerialDescriptor
import serialdescriptors.SerialKinds
import serialerrors.DuplicateNameException
import serializers.SerializerCallback
import serialinternal.EnumDescriptorHolder
import serialinternal.EnumSerialDescriptor
import serialinternal.GeneratedDescriptor
import serialjson.NameAnnotation
import serialjson.SchemaContext
import state.Callback
import state.MutableValue
import state.SetVisitor
import support.Initializer
import text.AnnotatedText
import textfield.AnnotatedTextBuilderHolder
import textfield.HandleState
import textinput.*
import kotlin.jvm.internal.Ref

class DispatchActionTest {
    private fun run(kind: Int, first: Any?, second: Any?) = DispatchAction(kind, first, second)()
    /**
     * The mask keeps y's sign bits out of x's half, which matters for a negative y.
     */
    private fun xy(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

    enum class Color { RED, GREEN }

    @Test fun k0PopsEntriesAboveTheGivenOne() {
        val (a, b, c) = listOf("a", "b", "c").map(::BackStackEntry)
        val stack = NavigationStack(mutableListOf(a, b, c))
        // Entries above b are popped, and b itself stays.
        run(0, stack, b)
        assertEquals(listOf(a, b), stack.entries)
    }

    @Test fun k1WritesOnlyWhenSelectionOrCompositionDiffers() {
        val old = EditValue("ab", 1L shl 32 or 1L)
        val state = MutableValue(old)
        // Only the text differs, "ab" versus "abc", with the same packed selection 1..1, so no
        // write happens.
        run(1, EditValue("abc", 1L shl 32 or 1L), state)
        assertSame(old, state.value)
        val moved = EditValue("ab", 2L shl 32 or 2L)
        // A moved selection, 2..2, is written.
        run(1, moved, state)
        assertSame(moved, state.value)
    }

    @Test fun k2RunsTransformsInOrderAndStoresTheResult() {
        val holder = AnnotatedTextBuilderHolder(listOf(
            { b -> b.text = AnnotatedText(b.text!!.text.uppercase()) },
            { b -> b.text = AnnotatedText(b.text!!.text + "!") },
        ), AnnotatedText("hi"))
        // Transforms run in list order, uppercase then "!", on the holder's text rather than the
        // passed "x", and the result is stored back.
        assertEquals("HI!", (run(2, holder, AnnotatedText("x")) as AnnotatedText).text)
        assertEquals("HI!", holder.text!!.text)
        val passed = AnnotatedText("kept")
        // With no holder, the passed text comes back as is.
        assertSame(passed, run(2, null, passed))
    }

    @Test fun k4WrapsTheEphemeralKey() {
        // The two strings become the customer id and the ephemeral key, in that order.
        val key = (run(4, "cus_1", "ek_1") as CustomerAdapter.Result<*>).value as CustomerEphemeralKey
        assertEquals("cus_1" to "ek_1", key.customerId to key.ephemeralKey)
    }

    @Test fun k5InitializesThenClearsTheFlag() {
        val holder = FlagHolder(1)
        var seen = -1
        Initializer.add { seen = holder.flag }
        run(5, holder, ObserverHandle())
        // The task saw flag 1, so initialization runs before the flag is cleared to 0.
        assertEquals(1 to 0, seen to holder.flag)
    }

    @Test fun k6AndK7DescribeEnumConstantsInOrder() {
        val holder = EnumDescriptorHolder(Color.values())
        val built = run(6, holder, "Color") as SerialDescriptor
        // Kinds 6 and 7 take the holder and the name in opposite argument order.
        val dsl = run(7, "Color", holder) as SerialDescriptor
        for (d in listOf(built, dsl)) {
            assertEquals(listOf("RED", "GREEN"), (0 until d.elementsCount()).map(d::elementName))
            assertSame(EnumKind.INSTANCE, d.kind())
        }
        val overridden = EnumSerialDescriptor("Other", 0)
        // A holder carrying its own descriptor gets that one back unchanged.
        assertSame(overridden, run(6, EnumDescriptorHolder(Color.values(), overridden), "Color"))
    }

    @Test fun k8DeliversCameraEvent() {
        val seen = mutableListOf<Pair<String, Boolean>>()
        // false is routed to onCameraUnavailable, which the listener reports as ("1", false).
        run(8, SerializerCallback(CameraAvailabilityListener { id, on -> seen += id to on }, 8), CameraCallbackEvent("1", false))
        assertEquals(listOf("1" to false), seen)
    }

    @Test fun k12AndK23RunFunctionsThroughRef() {
        val ref = Ref.ObjectRef<Any?>()
        run(12, ref, { 42 })
        var got: Any? = null
        // Kind 12 stores the function's result, 42, in the ref, and kind 23 passes the ref's
        // element to the function.
        run(23, { v: Any? -> got = v }, ref)
        assertEquals(42, got)
    }

    @Test fun k13PacksPixelSize() {
        val packed = run(13, DrawingScope(2f), { SizeValue(3f, 4f) }) as PackedLong
        // A size of 3x4 times the scope's 2 gives 6x8, packed as float bits.
        assertEquals(xy(6f, 8f), packed.value)
    }

    @Test fun k14ForwardsEventToNode() {
        val event = NodeEvent()
        var got: NodeEvent? = null
        run(14, CallbackNode { got = it }, event)
        assertSame(event, got)
    }

    @Test fun k16MapsAlternativeNames() {
        val d = GeneratedDescriptor("User", SerialKinds.ENUM)
        d.addElement("a", false, listOf(NameAnnotation("x", "y")))
        d.addElement("b", false)
        d.addElement("c", false, listOf(NameAnnotation("z")))
        // Element a's two names both map to index 0, b has none, and c's name maps to 2.
        assertEquals(mapOf("x" to 0, "y" to 0, "z" to 2), run(16, d, SchemaContext()))
        d.addElement("d", false, listOf(NameAnnotation("y")))
        // A second "y", on element 3, is a duplicate.
        assertThrows(DuplicateNameException::class.java) { run(16, d, SchemaContext()) }
        val plain = GeneratedDescriptor("Plain", SerialKinds.ENUM).apply { addElement("a", false) }
        // With no alternative names at all, the shared empty map is returned, checked by identity.
        assertSame(emptyMap<String, Int>(), run(16, plain, SchemaContext()))
    }

    @Test fun k17HandsResultToNfcAction() {
        val result = ActivityResult(-1)
        var got: ActivityResult? = null
        run(17, result, NfcScanningAction { got = it })
        assertSame(result, got)
    }

    @Test fun k18RunsBlockAtOnceOnCallingThread() {
        var thread: Thread? = null
        val block = object : SuspendFunctionWrapper() {
            override fun invoke(p1: Any?): Any? { thread = Thread.currentThread(); return Unit }
        }
        // The block must have run on the calling thread by the time invoke returns.
        DispatchAction(CoroutineScopeHolder(), block)()
        assertSame(Thread.currentThread(), thread)
    }

    @Test fun k19CentersMagnifierOnTheLineOrGivesUnspecified() {
        val lines = LineMetrics(listOf(Line(6, 0f, 20f, 0f, 60f), Line(11, 20f, 40f, 0f, 50f)))
        val layout = LayoutState(TextDelegate(AnnotatedText("hello world")), LayoutResult(TextLayout(lines)))
        val state = TextFieldState(EditValue("hello world", 3L shl 32 or 8L), layout)
        state.draggingHandle.value = HandleState.SelectionEnd
        // The magnifier size packs the ints 80 and 40, not float bits.
        val size = MutableValue(PackedSize(80L shl 32 or 40L))
        state.pointer = TextOffset(xy(55f, 25f))
        assertEquals(xy(50f, 30f), (run(19, state, size) as TextOffset).packedValue)
        state.pointer = TextOffset(xy(100f, 25f))
        // At x 100, far right of the line, the result is two NaN floats, the unspecified offset.
        assertEquals(0x7FC000007FC00000L, (run(19, state, size) as TextOffset).packedValue)
    }

    @Test fun k20AdaptsSourceActionsToListener() {
        val source = ActionSource()
        val got = mutableListOf<Any>()
        // The adapter stays subscribed, so later sends reach the listener.
        assertTrue(run(20, source, { a: Any -> got += a }) is ActionAdapter)
        source.send("tap")
        assertEquals(listOf<Any>("tap"), got)
    }

    @Test fun k21RunsCallbackOnlyWhenCounterIsZero() {
        var calls = 0
        val counter = Counter(1)
        run(21, ActionLock(counter), Callback { calls++ })
        counter.count = 0
        run(21, ActionLock(counter), Callback { calls++ })
        // Only the run with count 0 called back.
        assertEquals(1, calls)
    }

    @Test fun k22VisitsFullSlotsSkippingEmptyAndDeleted() {
        // Packs one byte per slot, slot i in byte i, lowest first.
        fun group(vararg b: Int) = b.foldIndexed(0L) { i, acc, v -> acc or (v.toLong() shl (8 * i)) }
        val elements = arrayOfNulls<Any>(16).also { it[0] = "a"; it[1] = "gone"; it[9] = "b"; it[14] = "c" }
        val metadata = longArrayOf(
            group(1, 0xFE, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80),
            group(0x80, 2, 0x80, 0x80, 0x80, 0x80, 3, 0xFF),
            -1L,
        )
        val seen = mutableListOf<Any?>()
        run(22, ObjectSet(elements, metadata), SetVisitor { seen += it })
        // Slot 1 holds "gone" yet must be skipped, and the rest come in slot order: 0, 9, 14.
        assertEquals(listOf("a", "b", "c"), seen)
    }

    @Test fun k24CallsPressHandlerWithItem() {
        val item = object : LinkMenuItem {}
        var got: LinkMenuItem? = null
        run(24, { i: LinkMenuItem -> got = i }, item)
        assertSame(item, got)
    }

    @Test fun k25ToElsePostResultsToExecutor() {
        val queue = ArrayList<Runnable>()
        val holder = CredentialHolder(queue::add, "cred")
        val request = CredentialRequest(queue::add, "resp")
        val got = mutableListOf<Any?>()
        val ref = Ref.ObjectRef<Any?>()
        // Each call only queues work on the executor, here the list's add, so nothing arrives yet.
        run(25, holder, results.ResultCallback { got += it })
        run(26, holder, ref)
        run(27, holder, events.EventCallback { got += it })
        run(28, request, events.StateCallback { got += it })
        run(99, request, results.ResultCallback { got += it })
        assertTrue(got.isEmpty())
        queue.forEach(Runnable::run)
        // The queue drains in posting order: holder results for 25 and 27, then request results
        // for 28 and 99, while kind 26 fills the ref instead.
        assertEquals(listOf("cred", "cred", "resp", "resp"), got)
        assertEquals("cred", ref.element)
    }
}
