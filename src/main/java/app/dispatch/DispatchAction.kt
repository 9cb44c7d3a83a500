/*
 * Bundles many small, unrelated actions into one zero-argument function object. Each instance
 * holds an integer kind and two untyped operands, and invoke() picks a branch by kind, casts both
 * operands to the types that branch expects and runs it. The caller must pair each kind with
 * operands of the matching types, because a mismatch only shows up as a ClassCastException when
 * invoke() runs. Some branches return Unit and others return a computed value such as a
 * descriptor, a map, a packed offset or a result. The last few branches do no work themselves and
 * only queue a task on an executor.
 */
package app.dispatch

import actions.ActionAdapter
import actions.ActionSource
import activity.ActivityResult
import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Build
import android.util.Log
import android.view.textclassifier.TextClassification
import camera.AvailabilityCallback
import camera.CameraAvailabilityListener
import camera.CameraCallbackEvent
import camera.CameraHolder
import com.stripe.android.common.nfcscan.NfcScanningAction
import com.stripe.android.customersheet.CustomerAdapter
import com.stripe.android.customersheet.CustomerEphemeralKey
import com.stripe.android.link.ui.menu.LinkMenuItem
import com.stripe.android.link.ui.menu.LinkMenuKt
import compat.ActionLock
import compat.ActivityOptionsCompat
import coroutines.CoroutineScope
import coroutines.CoroutineScopeHolder
import coroutines.CoroutineStart
import credentialrequests.CredentialRequest
import credentials.CredentialHolder
import dimensions.SizeValue
import drawing.DrawingScope
import editing.EditValue
import events.EventCallback
import events.StateCallback
import flags.FlagHolder
import geometry.PackedLong
import geometry.PackedSize
import lambdas.SuspendFunctionWrapper
import modifiers.CallbackNode
import modifiers.ModifierNode
import modifiers.NodeEvent
import navigation.BackStackEntry
import observers.ObserverHandle
import offsets.TextOffset
import platform.UriHandler
import ranges.RangeUtils
import results.ResultCallback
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
import serialjsoninternal.SchemaValidator
import state.Callback
import state.MutableValue
import state.SetVisitor
import support.DescriptorBuilders
import support.Initializer
import tasks.ExecutorTask
import text.AnnotatedText
import text.CallbackClickAction
import text.ClickableState
import text.UriClickAction
import text.ValueUtils
import textfield.AnnotatedTextBuilder
import textfield.AnnotatedTextBuilderHolder
import textfield.HandleState
import textinput.ScopeHolder
import textinput.TextFieldState
import units.DurationUtils
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The instance keeps kind, first and second unchanged, so calling invoke() again runs the same
 * branch with the same operands. Any kind outside 0 to 28 falls through to the final branch.
 */
class DispatchAction(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : () -> Any? {

    /**
     * Creates a kind-3 action with the clickable state as the first operand and the URI handler as
     * the second. The builder holder argument is not kept.
     */
    constructor(builderHolder: AnnotatedTextBuilderHolder?, clickableState: ClickableState?, uriHandler: UriHandler?)
        : this(3, clickableState, uriHandler)

    /**
     * Creates a kind-18 action. The cast runs here, so a function that is not a
     * SuspendFunctionWrapper fails at construction rather than at invoke().
     */
    constructor(scopeHolder: CoroutineScopeHolder?, function: Function1<*, *>?)
        : this(18, scopeHolder, function as SuspendFunctionWrapper?)

    /**
     * Every branch casts first and second without checking, so operands of the wrong type throw
     * here.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val navController = first as NavigationStack
                val backStackEntry = second as BackStackEntry
                // Passes false as the second argument of popBackStack.
                navController.popBackStack(backStackEntry, false)
                Unit
            }
            1 -> {
                val editValue = first as EditValue
                val mutableState = second as MutableValue
                // Writes to the state only when the selection range or the composition differs
                // from the stored value. A value that differs only in its text, with the same
                // selection and composition, is not written.
                if (!ValueUtils.rangesEqual(editValue.selection, (mutableState.value as EditValue).selection) ||
                    editValue.composition != (mutableState.value as EditValue).composition
                ) {
                    mutableState.value = editValue
                }
                Unit
            }
            2 -> {
                val callbackChain = first as AnnotatedTextBuilderHolder?
                var mutableAnnotatedText = second as AnnotatedText?
                if (callbackChain != null) {
                    // Applies every transform in list order to one shared builder, so later
                    // transforms see the edits of earlier ones. Whatever comes out is stored back
                    // on the holder.
                    val transforms = callbackChain.transforms
                    val result =
                        if (transforms.isEmpty()) {
                            callbackChain.text
                        } else {
                            val builder = AnnotatedTextBuilder(callbackChain.text)
                            for (i in 0 until transforms.size) {
                                transforms[i].invoke(builder)
                            }
                            builder.text
                        }
                    callbackChain.text = result
                    // Returns the second operand unchanged when there is no holder or when the
                    // rebuilt text is null.
                    if (result != null) {
                        mutableAnnotatedText = result
                    }
                }
                mutableAnnotatedText
            }
            3 -> {
                val clickableState = first as ClickableState
                val uriHandler = second as UriHandler?
                val value = clickableState.item
                // A handler attached to the link takes priority over the URI handler. Items that
                // are neither kind of link action are ignored.
                if (value is UriClickAction) {
                    val clickHandler = value.handler
                    if (clickHandler != null) {
                        clickHandler.onClick(value)
                    } else {
                        try {
                            // The double-bang makes a missing URI handler throw a
                            // NullPointerException. Only IllegalArgumentException from openUri is
                            // caught.
                            uriHandler!!.openUri(value.url)
                        } catch (e: IllegalArgumentException) {
                            // Malformed links are ignored.
                        }
                    }
                } else if (value is CallbackClickAction) {
                    value.handler?.onClick(value)
                }
                Unit
            }
            4 -> {
                // Builds the key from the two string operands in order and returns it wrapped in a
                // success result.
                CustomerAdapter.Result.success(CustomerEphemeralKey.create(first as String, second as String))
            }
            5 -> {
                val flagHolder = first as FlagHolder
                // Initialization runs before the flag is cleared. The second operand is only cast,
                // so it must be an ObserverHandle or this branch throws.
                Initializer.initialize()
                second as ObserverHandle
                flagHolder.flag = 0
                Unit
            }
            6 -> {
                val enumDescriptorHolder = first as EnumDescriptorHolder
                val serialName = second as String
                var enumSerialDescriptor: GeneratedDescriptor? =
                    enumDescriptorHolder.overriddenDescriptor
                // An overriding descriptor, when present, is returned as is and the serial name is
                // not used. Otherwise a new descriptor gets one element per value, named by entry
                // name and in the order of values.
                if (enumSerialDescriptor == null) {
                    val values = enumDescriptorHolder.values
                    enumSerialDescriptor = EnumSerialDescriptor(serialName, values.size)
                    for (entry in values) {
                        enumSerialDescriptor.addElement(entry.name, false)
                    }
                }
                enumSerialDescriptor
            }
            7 -> {
                val serialName = first as String
                val enumDescriptorHolder = second as EnumDescriptorHolder
                // Builds an ENUM-kind descriptor with no type-parameter descriptors. The element
                // setup is left to the SerializerCallback built from the holder.
                DescriptorBuilders.build(
                    serialName,
                    SerialKinds.ENUM,
                    arrayOf<SerialDescriptor>(),
                    SerializerCallback(enumDescriptorHolder, 7),
                )
            }
            8 -> {
                (first as SerializerCallback).invoke(second as CameraCallbackEvent)
                Unit
            }
            9 -> {
                (first as CameraManager).unregisterAvailabilityCallback(second as AvailabilityCallback)
                Unit
            }
            10 -> {
                // Unregisters through the manager held by the holder, whereas kinds 9 and 11 take
                // the manager directly.
                val cameraHolder = first as CameraHolder
                val cameraAvailabilityListener = second as CameraAvailabilityListener

                cameraHolder.manager.unregisterAvailabilityCallback(cameraAvailabilityListener)

                Unit
            }
            11 -> {
                (first as CameraManager).unregisterAvailabilityCallback(second as CameraAvailabilityListener)
                Unit
            }
            12 -> {
                val ref = first as Ref.ObjectRef<Any?>
                val function = second as Function0<*>

                // The result is stored in the shared reference so the code that created the action
                // can read it after invoke() returns. The branch itself returns Unit.
                ref.element = function.invoke()
                Unit
            }
            13 -> {
                val scope = first as DrawingScope
                val function0 = second as Function0<*>

                // The size from the function is converted to pixels against the drawing scope and
                // then packed into one long.
                val packedSize = DurationUtils.pack(scope.toPixelSize(function0.invoke() as SizeValue))

                PackedLong(packedSize)
            }
            14 -> {
                val node = first as ModifierNode
                val event = second as NodeEvent

                (node as CallbackNode).onEvent.invoke(event)
                Unit
            }
            15 -> {
                val context = first as Context
                val textClassification = second as TextClassification

                // The request code comes from the hash of the classified text, and a null text
                // uses the hash of an empty string. Two classifications with equal text therefore
                // share a code, and FLAG_UPDATE_CURRENT makes the second update the existing
                // PendingIntent instead of creating another.
                val requestCode = (textClassification.text ?: "").hashCode()
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    requestCode,
                    textClassification.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_IMMUTABLE,
                )

                // On UPSIDE_DOWN_CAKE and later the intent is sent with launch options and a
                // cancellation is only logged. On older versions a CanceledException from send()
                // propagates to the caller.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    try {
                        pendingIntent.send(ActivityOptionsCompat.applyLaunchOptions(ActivityOptions.makeBasic()).toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e(
                            "TextClassification",
                            "error sending pendingIntent: $pendingIntent error: $e",
                        )
                    }
                } else {
                    pendingIntent.send()
                }

                Unit
            }
            16 -> {
                val serialDescriptor = first as SerialDescriptor
                val schemaContext = second as SchemaContext

                val indexByName = mutableMapOf<String, Int>()

                // Validation runs before any names are collected.
                SchemaValidator.validate(serialDescriptor, schemaContext)
                for (index in 0 until serialDescriptor.elementsCount()) {
                    val annotations = serialDescriptor.elementAnnotations(index)
                    // singleOrNull gives null both when there is no NameAnnotation and when there
                    // are several, so an element with more than one such annotation contributes no
                    // names.
                    val nameAnnotation = annotations.filterIsInstance<NameAnnotation>()
                        .singleOrNull()

                    if (nameAnnotation != null) {
                        val names = nameAnnotation.names
                        if (names != null) {
                            for (name in names) {
                                val whatIsAliased = if (serialDescriptor.kind() == EnumKind.INSTANCE)
                                    "enum value"
                                else
                                    "property"
                                // Any name seen before throws, even when it was listed twice on
                                // the same element. For example, if element 0 lists "a" and "b"
                                // and element 1 lists "a", the map holds a→0 and b→0 and the
                                // exception fires on element 1.
                                if (indexByName.containsKey(name)) {
                                    throw DuplicateNameException(
                                        "The suggested name '$name' for $whatIsAliased ${
                                            serialDescriptor.elementName(index)
                                        } is already one of the names for $whatIsAliased" +
                                            " ${
                                                serialDescriptor.elementName(indexByName.getValue(name))
                                            }" +
                                            " in $serialDescriptor",
                                    )
                                } else {
                                    indexByName[name] = index
                                }
                            }
                        }
                    }
                }
                // This return exits invoke() directly. An empty result is replaced by emptyMap().
                return if (indexByName.isEmpty()) emptyMap<String, Int>() else indexByName
            }
            17 -> {
                val result = first as ActivityResult

                val action = second as NfcScanningAction

                // Hands the activity result and the action to NfcScanningAction.a and returns
                // whatever it gives.
                NfcScanningAction.a(result, action)
            }
            18 -> {
                val coroutineScopeHolder = first as CoroutineScopeHolder
                val suspendFunctionWrapper = second as SuspendFunctionWrapper
                // UNDISPATCHED starts the body right away in the calling thread, and it runs there
                // until its first suspension.
                CoroutineScope.launch(
                    coroutineScopeHolder,
                    null,
                    CoroutineStart.UNDISPATCHED,
                    ScopeHolder(suspendFunctionWrapper, null),
                    1,
                )
                Unit
            }
            19 -> {
                val textFieldState = first as TextFieldState
                val state = second as MutableValue
                // The allowed distance is read from the state's packed size. The high 32 bits are
                // used below as an integer and halved.
                val maxDistance = (state.value as PackedSize).packedValue
                val pointer = textFieldState.pointerPosition()
                val position = run {
                    // Each early exit gives the no-position value. This happens when there is no
                    // pointer, no text or empty text, no handle being dragged, or no layout result
                    // or layout text.
                    if (pointer == null) {
                        return@run UNSPECIFIED_OFFSET
                    }
                    val pointerOffset = pointer.packedValue
                    val annotatedText = textFieldState.annotatedText()
                    if (annotatedText == null || annotatedText.text.length == 0) {
                        return@run UNSPECIFIED_OFFSET
                    }

                    val textOffset =
                        when (textFieldState.draggingHandle.value as HandleState?) {
                            null -> return@run UNSPECIFIED_OFFSET
                            HandleState.Cursor, HandleState.SelectionStart ->
                                textFieldState.currentValue().selection shr 32
                            HandleState.SelectionEnd ->
                                textFieldState.currentValue().selection and 0xFFFFFFFFL
                        }.toInt()

                    val textLayoutResult =
                        textFieldState.layoutState?.layoutResult() ?: return@run UNSPECIFIED_OFFSET
                    val layoutText =
                        textFieldState.layoutState?.textDelegate?.text ?: return@run UNSPECIFIED_OFFSET

                    // The offset is mapped into the transformed text and clamped to 0 through its
                    // length, so a mapping past the end lands on the last position.
                    val offset = RangeUtils.clamp(
                        textFieldState.offsetMapping.originalToTransformed(textOffset),
                        0,
                        layoutText.text.length,
                    )

                    // Only the x coordinate of the translated pointer is used. It sits in the high
                    // 32 bits as float bits.
                    val horizontalPosition =
                        Float.fromBits((textLayoutResult.translatePosition(pointerOffset) shr 32).toInt())

                    val layout = textLayoutResult.layout
                    val lines = layout.lines
                    val line = lines.lineForOffset(offset)
                    val left = layout.lineLeft(line)
                    val right = layout.lineRight(line)
                    // The x coordinate is clamped between the line's left and right edges. Taking
                    // the min and max handles lines whose left edge exceeds their right edge. For
                    // example, with edges 10 and 90 and a pointer at 120, x becomes 90.
                    val xCoordinate =
                        RangeUtils.clamp(horizontalPosition, min(left, right), max(left, right))

                    // A zero size sets no limit; otherwise the pointer must lie within half its width of the line.
                    if (PackedSize.equal(maxDistance, 0L) ||
                        !(abs(horizontalPosition - xCoordinate) > (maxDistance shr 32).toInt() / 2)
                    ) {
                        val lineTop = lines.lineTop(line)
                        // The y coordinate is the vertical middle of the line. For example, top 20
                        // and bottom 40 give 30.
                        val yCoordinate = (lines.lineBottom(line) - lineTop) / 2 + lineTop

                        (xCoordinate.toRawBits().toLong() shl 32) or
                            (yCoordinate.toRawBits().toLong() and 0xFFFFFFFFL)
                    } else {
                        UNSPECIFIED_OFFSET
                    }
                }
                TextOffset(position)
            }
            20 -> {
                val actionSource = first as ActionSource
                val function1 = second as (Any) -> Unit
                // Only wraps the source and the function in an adapter and returns it. Nothing
                // runs yet.
                ActionAdapter(actionSource, function1)
            }
            21 -> {
                val actionLock = first as ActionLock
                val callback = second as Callback
                // The callback runs only while the counter reads zero. The counter is read once,
                // so this branch does not hold it at zero while the callback runs.
                if (actionLock.counter.get() == 0) callback.invoke()
                Unit
            }
            22 -> {
                val objectSet = first as ObjectSet
                val setVisitor = second as SetVisitor
                val elements = objectSet.elements
                val metadata = objectSet.metadata
                // Metadata holds one long per group of eight slots, and lastIndex is the
                // second-to-last entry. If metadata has fewer than two longs, nothing is visited.
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var index = 0
                    while (true) {
                        var slot = metadata[index]
                        // Skip groups whose slots are all empty or deleted.
                        if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
                            // The count is 8 for every group before lastIndex and 7 for the group
                            // at lastIndex. When index is below lastIndex the difference is
                            // negative and its inverse has a clear top bit, and at lastIndex the
                            // inverse of 0 is -1, so one is subtracted.
                            val count = 8 - (index - lastIndex).inv().ushr(31)
                            for (slotIndex in 0 until count) {
                                // The slot's low byte is checked, then the next byte is shifted
                                // in. A byte below 128 marks a slot whose element is passed to the
                                // visitor, at element index group times eight plus slot.
                                if ((slot and 0xFFL) < 128L) {
                                    setVisitor.visit(elements[(index shl 3) + slotIndex])
                                }
                                slot = slot shr 8
                            }
                            // Only the last group yields fewer than eight slots, so this ends the
                            // scan after it.
                            if (count != 8) break
                        }
                        // Groups that the mask test skips still need this check to stop at the
                        // last group.
                        if (index == lastIndex) break
                        index++
                    }
                }

                Unit
            }
            23 -> {
                val function = first as Function1<Any?, *>
                val ref = second as Ref.ObjectRef<*>

                // Passes the value the reference holds at call time, not at construction.
                function.invoke(ref.element)
                Unit
            }
            24 -> {
                val function = first as Function1<LinkMenuItem, Unit>
                val linkMenuItem = second as LinkMenuItem
                // Returns whatever LinkMenuKt.a returns for this function and menu item.
                LinkMenuKt.a(function, linkMenuItem)
            }
            25 -> {
                val holder = first as CredentialHolder
                val resultCallback = second as ResultCallback
                // The task runs later on the holder's executor, so invoke() returns before the
                // callback is reached. The integer passed to each ExecutorTask selects which task
                // runs, and it differs from branch to branch.
                holder.executor().execute(ExecutorTask(8, holder, resultCallback))
            }
            26 -> {
                val holder = first as CredentialHolder
                val ref = second as Ref.ObjectRef<*>
                // Like kind 25, this only queues work on the holder's executor, here carrying the
                // shared reference.
                holder.executor().execute(ExecutorTask(6, holder, ref))
                Unit
            }
            27 -> {
                val holder = first as CredentialHolder
                val eventCallback = second as EventCallback
                // Queues a task that carries the event callback on the holder's executor.
                holder.executor().execute(ExecutorTask(7, holder, eventCallback))
                Unit
            }
            28 -> {
                val request = first as CredentialRequest
                val stateCallback = second as StateCallback
                // Queues on the request's executor, not a holder's, and passes the state callback.
                request.executor().execute(ExecutorTask(12, request, stateCallback))
                Unit
            }
            else -> {
                // Reached for kind 29 and for any kind not listed above. The operands must then be
                // a CredentialRequest and a ResultCallback, or the casts throw.
                val request = first as CredentialRequest
                val resultCallback = second as ResultCallback
                request.executor().execute(ExecutorTask(11, request, resultCallback))
                Unit
            }
        }
    }

    /**
     * The constant is private, so only the kind-19 branch produces it.
     */
    companion object {
        // Both coordinates NaN: no position.
        private const val UNSPECIFIED_OFFSET = 0x7FC000007FC00000L
    }
}
