/*
 * Bundles many unrelated roles into one class: the integer tag chosen by the constructor selects a
 * role, and the untyped slot holds that role's state. Each method casts the slot to the single
 * type it needs, so calling a method on an instance built for another role fails with a
 * ClassCastException. The roles include canvas transforms on a drawing context whose points and
 * sizes are two floats packed into a Long, measurement session start and consent-source
 * bookkeeping, renderer attach and detach, a wallet ready-to-pay binder call, and autofill
 * visibility updates. Only tag 14 changes how the object prints.
 */
package androidx.appcompat.widget

import android.app.ActivityManager
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.EditText
import animation.AnimationLookup
import animation.FloatAnimator
import animation.SpringAnimator
import appcontext.ContextHolder
import binder.BaseProxy
import binding.BindingTarget
import callbacks.CallbackContract
import checks.Errors
import collection.GrowableLongList
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import drawing.DrawingContext
import graphics.Preconditions
import io.flutter.embedding.engine.renderer.m
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.EnumMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import measurement.ConsentSource
import measurement.ConsentType
import measurement.MeasurementFlags
import measurement.MeasurementOwner
import measurement.MeasurementService
import measurement.SessionController
import overlay.RendererAttachment
import overlay.RendererBinding
import parceling.ParcelWriter
import payments.ReadyToPayRequest
import provider.InstanceProvider
import storage.CorruptDataException
import storage.CorruptDataHandler
import support.ContextBackendFactory
import support.EditTextHelper
import tasks.TaskResults
import timebase.TimeBase
import timesource.TimeSource
import wallet.ReadyToPayCallback
import wallet.WalletService
import wallet.WalletServiceClient

/**
 * Multi-purpose holder: [a] selects the role, [b] carries the role's state.
 */
@Suppress("UNCHECKED_CAST")
class a1_2 : o_2, CorruptDataHandler, io.flutter.view.w_2, io.flutter.plugin.editing.a_2, InstanceProvider,
    RendererAttachment, AnimationLookup, CallbackContract, com.google.android.gms.common.api.internal.k_2 {

    /**
     * Role tag, fixed at construction; toString is the only member here that reads it.
     */
    @JvmField
    val a: Int

    /**
     * Role state; public and mutable, so roles whose constructor leaves it null need it assigned
     * from outside before their methods run.
     */
    @JvmField
    var b: Any? = null

    /**
     * The flag is not stored, and b stays null.
     */
    constructor(type: Int, flag: Boolean) {
        a = type
    }

    /**
     * The listener is not kept; only the target is stored, under tag 4.
     */
    constructor(target: BindingTarget, listener: com.google.android.gms.common.api.internal.j_2) {
        a = 4
        this.b = target
    }

    constructor(value: Any?, type: Int) {
        a = type
        b = value
    }

    /**
     * Tag 21 gets an unset AtomicBoolean; every other tag gets an empty consent map, so tag 14
     * built here prints as "1" followed by UNSET codes only.
     */
    constructor(type: Int) {
        a = type
        b = when (type) {
            21 -> AtomicBoolean(false)
            else -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        }
    }

    constructor(owner: MeasurementOwner, service: MeasurementService) {
        a = 16
        this.b = service
    }

    /**
     * Entries are copied into a new map, so later changes to the caller's map do not reach this
     * one.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) {
        a = 14
        val copy = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        b = copy
        copy.putAll(map)
    }

    /**
     * d forwards every corrupt-data exception to this function and returns its result.
     */
    constructor(produceNewData: (CorruptDataException) -> Any?) {
        a = 6
        this.b = produceNewData
    }

    constructor(text: EditText) {
        a = 13
        b = EditTextHelper(text)
    }

    /**
     * A null array gives an empty list with capacity 16; otherwise the list starts with capacity
     * equal to the array length and the values are appended in order.
     */
    constructor(values: LongArray?) {
        a = 2
        val list: GrowableLongList
        if (values != null) {
            // The caller's array is copied first, so the list never depends on it.
            val elements = values.copyOf()
            list = GrowableLongList(elements.size)
            // Insert all elements at the end of the new list.
            val index = list.count
            if (index < 0) {
                Errors.throwIndexOutOfBounds("")
            }
            val size = list.count
            if (index > size) {
                Errors.throwIndexOutOfBounds("")
            }
            if (elements.size != 0) {
                val newSize = size + elements.size
                val content = list.content
                // Growth is to the larger of the needed size and one and a half times the old
                // capacity, e.g. capacity 4 needing 5 grows to 6.
                if (content.size < newSize) {
                    list.content = content.copyOf(Math.max(newSize, content.size * 3 / 2))
                }
                val target = list.content
                val currentSize = list.count
                // The tail is shifted right only when inserting before the end; for an append this
                // is skipped.
                if (index != currentSize) {
                    target.copyInto(target, elements.size + index, index, currentSize)
                }
                elements.copyInto(target, index, 0, elements.size)
                list.count += elements.size
            }
        } else {
            list = GrowableLongList(16)
        }
        this.b = list
    }

    constructor(dampingRatio: Float, stiffness: Float) {
        a = 22
        b = SpringAnimator(dampingRatio, stiffness, 0.01f)
    }

    /**
     * b must be an ArrayList of strings; the value is URL-encoded as UTF-8, so key "q" with value
     * "a b" adds "q=a+b".
     */
    @Throws(UnsupportedEncodingException::class)
    override fun a(key: String, value: String) {
        val params = this.b as ArrayList<String>
        params.add(String.format(Locale.US, "%s=%s", key, URLEncoder.encode(value, "UTF-8")))
    }

    /**
     * Marshals the interface token, the request, the client's service extras and a callback
     * binder, then sends them as one-way transaction 14; the task completes later through the
     * callback.
     */
    override fun accept(o: Any?, o1: Any?) {
        val source = o1 as TaskCompletionSource<*>
        val client = o as WalletServiceClient
        val request = this.b as ReadyToPayRequest
        val callback = ReadyToPayCallback(0, source)
        try {
            val service: BaseProxy = client.getService() as WalletService
            val bundle = client.getServiceExtras()
            val parcel = Parcel.obtain()
            parcel.writeInterfaceToken(service.descriptor)
            ParcelWriter.writeParcelable(parcel, request)
            ParcelWriter.writeParcelable(parcel, bundle)
            ParcelWriter.writeBinder(parcel, callback)
            service.transactOneway(parcel, 14)
        } catch (e: RemoteException) {
            Log.e("WalletClientImpl", "RemoteException during isReadyToPay", e)
            TaskResults.completeWithStatus(Status.i, false, callback.taskSource)
        }
    }

    /**
     * Shrinks the drawing size by the four insets and moves the origin to the top-left inset, e.g.
     * size 100 by 50 with left 10, right 20, top 5, bottom 5 becomes 70 by 40, translated by (10,
     * 5).
     */
    fun b(left: Float, top: Float, right: Float, bottom: Float) {
        val context = this.b as DrawingContext
        val canvas = context.canvas()
        // The size is packed as two float bit patterns: width in the high 32 bits, height in the low 32 bits.
        val width = Float.fromBits((context.size() shr 32).toInt()) - (right + left)
        val height = Float.fromBits((context.size() and 0xffffffffL).toInt()) - (bottom + top)
        val widthBits = width.toRawBits().toLong()
        // The height bits are masked to 32 bits so sign extension from toLong cannot overwrite the
        // width in the high half.
        val newSize = (height.toRawBits().toLong() and 0xffffffffL) or (widthBits shl 32)
        // A negative width or height throws before the size or canvas is changed.
        if (!(Float.fromBits((newSize shr 32).toInt()) >= 0.0f && Float.fromBits((newSize and 0xffffffffL).toInt()) >= 0.0f)) {
            Preconditions.throwIllegalArgument("Width and height must be greater than or equal to zero")
        }
        context.updateSize(newSize)
        canvas.translate(left, top)
    }

    /**
     * Below API 27 the call is skipped and nothing happens.
     */
    fun c(view: View, virtualId: Int, isVisible: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            (b as AutofillManager).notifyViewVisibilityChanged(view, virtualId, isVisible)
        }
    }

    override fun d(exception: CorruptDataException): Any? {
        return (b as Function1<CorruptDataException, Any?>).invoke(exception)
    }

    /**
     * Rotates about the pivot, whose x is in the high 32 bits and y in the low 32 bits, by moving
     * the pivot to the origin, rotating, then moving back.
     */
    fun e(pivot: Long, degrees: Float) {
        val canvas = (b as DrawingContext).canvas()
        val pivotXBits = (pivot shr 32).toInt()
        val pivotX = Float.fromBits(pivotXBits)
        val pivotYBits = (pivot and 0xffffffffL).toInt()
        canvas.translate(pivotX, Float.fromBits(pivotYBits))
        canvas.rotate(degrees)
        canvas.translate(-Float.fromBits(pivotXBits), -Float.fromBits(pivotYBits))
    }

    /**
     * Passes the binding's display listener to the current renderer's a, if a renderer is set.
     */
    override fun f() {
        val binding = this.b as RendererBinding
        val renderer = binding.renderer
        if (renderer != null) {
            renderer.a(binding.displayListener)
        }
    }

    /**
     * Scales about the packed pivot using the same translate, transform, translate-back order as
     * e.
     */
    fun g(scaleX: Float, scaleY: Float, pivot: Long) {
        val canvas = (b as DrawingContext).canvas()
        val pivotXBits = (pivot shr 32).toInt()
        val pivotX = Float.fromBits(pivotXBits)
        val pivotYBits = (pivot and 0xffffffffL).toInt()
        canvas.translate(pivotX, Float.fromBits(pivotYBits))
        canvas.scale(scaleX, scaleY)
        canvas.translate(-Float.fromBits(pivotXBits), -Float.fromBits(pivotYBits))
    }

    /**
     * Builds a new factory on each call from the holder's context.
     */
    override fun get(): Any {
        val context = (this.b as ContextHolder).context
        return ContextBackendFactory(context, TimeSource(2), TimeBase(2))
    }

    fun h(dx: Float, dy: Float) {
        (b as DrawingContext).canvas().translate(dx, dy)
    }

    /**
     * When the stored session has expired, marks that a new session must start; the session is
     * started here only if the process is in the foreground, otherwise the mark stays set until k
     * runs.
     */
    fun i() {
        val controller = this.b as SessionController
        controller.checkOnWorkerThread()
        val service = controller.service
        val preferences = service.preferences
        MeasurementService.ensureInitialized(preferences)
        if (preferences.isSessionExpired(System.currentTimeMillis())) {
            MeasurementService.ensureInitialized(preferences)
            preferences.startNewSession.set(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val logger = service.logger
                MeasurementService.ensureLoggerReady(logger)
                logger.verbose.log("Detected application was in foreground")
                val currentTimeMillis = System.currentTimeMillis()
                val elapsedRealtime: Long
                // With the flag off, 0 is passed instead of the elapsed realtime.
                if (service.config.isFlagEnabled(null, MeasurementFlags.USE_ELAPSED_REALTIME)) {
                    elapsedRealtime = SystemClock.elapsedRealtime()
                } else {
                    elapsedRealtime = 0L
                }
                n(currentTimeMillis, elapsedRealtime)
            }
        }
    }

    /**
     * True when the logger's tag is loggable at DEBUG level.
     */
    fun j(): Boolean {
        val logger = (b as MeasurementService).logger
        MeasurementService.ensureLoggerReady(logger)
        return Log.isLoggable(logger.getLogTag(), Log.DEBUG)
    }

    /**
     * Records activity at time; the expiry check runs before lastActiveTime is overwritten, so it
     * compares against the previous activity.
     */
    fun k(time: Long, elapsedRealtime: Long) {
        val controller = this.b as SessionController
        controller.checkOnWorkerThread()
        controller.checkInitialized()
        val service = controller.service
        val preferences = service.preferences
        MeasurementService.ensureInitialized(preferences)
        if (preferences.isSessionExpired(time)) {
            MeasurementService.ensureInitialized(preferences)
            preferences.startNewSession.set(true)
            service.sessionTracker().resetSession()
        }
        MeasurementService.ensureInitialized(preferences)
        preferences.lastActiveTime.set(time)
        // Starts a session if expiry was found now or a start was already pending from i.
        if (preferences.startNewSession.get()) {
            n(time, elapsedRealtime)
        }
    }

    /**
     * Removes the display listener from the previous renderer before the new renderer is stored.
     */
    override fun l(renderer: m) {
        val binding = this.b as RendererBinding
        val current = binding.renderer
        if (current != null) {
            current.g(binding.displayListener)
        }
        binding.renderer = renderer
    }

    /**
     * Maps a numeric value to a consent source, e.g. -30 gives TCF, 0 gives API and 15 gives
     * UNSET; any existing entry for the type is replaced.
     */
    fun m(type: ConsentType, value: Int) {
        val source = when (value) {
            -30 -> ConsentSource.TCF
            -20 -> ConsentSource.API
            -10 -> ConsentSource.MANIFEST
            0 -> ConsentSource.API
            30 -> ConsentSource.INITIALIZATION
            else -> ConsentSource.UNSET
        }
        (b as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * Does nothing when the service is disabled; the session id is time in whole seconds, e.g.
     * 5999 ms gives 5.
     */
    fun n(time: Long, elapsedRealtime: Long) {
        val controller = this.b as SessionController
        controller.checkOnWorkerThread()
        val service = controller.service
        if (service.isEnabled()) {
            val preferences = service.preferences
            MeasurementService.ensureInitialized(preferences)
            preferences.lastActiveTime.set(time)
            val sessionStart = SystemClock.elapsedRealtime()
            val logger = service.logger
            MeasurementService.ensureLoggerReady(logger)
            // The logged start time is the elapsed realtime read here, not the time argument.
            logger.verbose.logValue(sessionStart, "Session started, time")
            val sessionId = time / 1000L
            val recorder = service.eventRecorder
            MeasurementService.ensureRecorderReady(recorder)
            recorder.setUserProperty(time, sessionId, "auto", "_sid")
            MeasurementService.ensureInitialized(preferences)
            preferences.sessionId.set(sessionId)
            // Clearing the pending mark here keeps k from starting the same session again.
            preferences.startNewSession.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            MeasurementService.ensureRecorderReady(recorder)
            recorder.logEvent(time, elapsedRealtime, bundle, "auto", "_s")
            // A referrer event is logged only when a session referrer is stored and not empty.
            val referrer = preferences.sessionReferrer.get()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerBundle = Bundle()
                referrerBundle.putString("_ffr", referrer)
                MeasurementService.ensureRecorderReady(recorder)
                recorder.logEvent(time, elapsedRealtime, referrerBundle, "auto", "_ssr")
            }
        }
    }

    fun o(type: ConsentType, source: ConsentSource) {
        (b as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * Hides the view by setting alpha to 0, then detaches the listener and clears the renderer.
     */
    override fun r() {
        val binding = this.b as RendererBinding
        binding.view.setAlpha(0.0f)
        val renderer = binding.renderer
        if (renderer != null) {
            renderer.g(binding.displayListener)
        }
        binding.renderer = null
    }

    override fun toString(): String {
        return when (a) {
            // Prints "1" followed by one source code per consent type in declaration order, with
            // missing entries written as UNSET.
            14 -> {
                val builder = StringBuilder("1")
                for (type in ConsentType.values()) {
                    var source = (b as EnumMap<ConsentType, ConsentSource>)[type]
                    if (source == null) {
                        source = ConsentSource.UNSET
                    }
                    builder.append(source.code())
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    /**
     * The index is ignored; the same spring animator is returned for every index.
     */
    override fun get(index: Int): FloatAnimator {
        return b as SpringAnimator
    }
}
