/*
 * Robolectric tests for a1_2, built here around a wallet client, a drawing context, the autofill
 * manager, a renderer binding, a context holder and measurement objects. Remote answers as the
 * wallet binder and records what it reads, RecCanvas logs transforms as text, and ShadowAutofill
 * captures visibility calls. The measurement tests share service(), session() and state(). state()
 * reduces the service to the session flag, last active time, session id, engagement and event
 * count.
 */
package androidx.appcompat.widget

import android.app.ActivityManager
import android.graphics.Canvas
import android.os.*
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import appcontext.ContextHolder
import com.google.android.gms.common.api.*
import com.google.android.gms.tasks.TaskCompletionSource
import drawing.DrawingContext
import io.flutter.embedding.engine.renderer.m
import measurement.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import overlay.RendererBinding
import payments.ReadyToPayRequest
import support.ContextBackendFactory
import wallet.*

@Implements(AutofillManager::class)
class ShadowAutofill : ShadowAutofillManager() {
    // Records each visibility call as "id shown" instead of reaching the real manager.
    @Implementation protected fun notifyViewVisibilityChanged(v: View, id: Int, shown: Boolean) { calls += "$id $shown" }
    companion object { val calls = ArrayList<String>() }
}

/**
 * Logs translate, rotate and scale calls as text instead of drawing, so transform order can be
 * compared as one string.
 */
class RecCanvas : Canvas() {
    var ops = ""
    override fun translate(dx: Float, dy: Float) { ops += " t$dx,$dy" }
    override fun rotate(degrees: Float) { ops += " r$degrees" }
    override fun scale(sx: Float, sy: Float) { ops += " s$sx,$sy" }
}

class Remote(val fail: Boolean) : Binder() {
    var seen = ""
    var callback: Any? = null
    /**
     * Reads the call's parcel after checking that its interface token matches the one
     * WalletService uses.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = with(data) {
        if (fail) throw RemoteException()
        enforceInterface("wallet.IWalletService")
        seen = "$code $flags ${readInt()} ${readString()} ${readInt()} ${readBundle()!!.getString("k")}"
        callback = readStrongBinder()
        true
    }
}

@RunWith(RobolectricTestRunner::class)
class A1_2AndroidTest {
    val ctx = RuntimeEnvironment.getApplication()
    val now = 1_700_000_123_456L

    /**
     * With a positive h, toLong adds no sign bits, so this matches the masked packing used
     * elsewhere.
     */
    fun pack(w: Float, h: Float) = (w.toRawBits().toLong() shl 32) or h.toRawBits().toLong()

    fun pay(remote: Remote) = TaskCompletionSource<Boolean>().also {
        a1_2(ReadyToPayRequest("{}"), 0).accept(WalletServiceClient(WalletService(remote), Bundle().apply { putString("k", "v") }), it)
    }

    @Test fun isReadyToPay() {
        val remote = Remote(false)
        val source = pay(remote)
        // Expected: the transaction code, the one-way flag, then an int, the request JSON, an int
        // and the extras' k value, in parcel order.
        assertEquals("14 ${IBinder.FLAG_ONEWAY} 1 {} 1 v", remote.seen)
        assertSame(source, (remote.callback as ReadyToPayCallback).taskSource)
        assertSame(Status.i, (pay(Remote(true)).exception as ApiException).status)
    }

    @Test fun canvasTransforms() {
        val canvas = RecCanvas()
        val dc = DrawingContext(canvas, pack(100f, 50f))
        val s = a1_2(dc, 0)
        // The arguments 60 and 50 together exceed the width of 100, so the call must throw and
        // leave both size and log untouched.
        assertThrows(IllegalArgumentException::class.java) { s.b(60f, 0f, 50f, 0f) }
        assertEquals(pack(100f, 50f) to "", dc.size() to canvas.ops)
        s.b(10f, 5f, 10f, 5f)
        s.e(pack(3f, 4f), 90f)
        s.g(2f, 0.5f, pack(3f, 4f))
        s.h(1f, 2f)
        // The size 80x40 is 100x50 less 10 + 10 and 5 + 5. Rotate and scale appear wrapped in
        // translations to the pivot (3, 4) and back.
        assertEquals(pack(80f, 40f) to " t10.0,5.0 t3.0,4.0 r90.0 t-3.0,-4.0 t3.0,4.0 s2.0,0.5 t-3.0,-4.0 t1.0,2.0", dc.size() to canvas.ops)
    }

    @Test @Config(shadows = [ShadowAutofill::class]) fun autofillVisibility() {
        a1_2(ctx.getSystemService(AutofillManager::class.java), 0).c(View(ctx), 7, true)
        assertEquals(listOf("7 true"), ShadowAutofill.calls)
    }

    @Test fun rendererAttachment() {
        val b = RendererBinding(View(ctx), "x")
        val s = a1_2(b, 0)
        val (r1, r2) = m() to m()
        s.l(r1); s.f(); s.l(r2); s.f()
        // Only the later renderer may hold the "x" listener, and the earlier one must end with
        // none.
        assertEquals(listOf(setOf(), setOf("x")), listOf(r1.displayListeners, r2.displayListeners))
        s.r()
        // Afterwards the last renderer has no listeners, the binding holds no renderer, and the
        // view's alpha is 0.
        assertEquals(listOf(setOf<Any>(), null, 0f), listOf(r2.displayListeners, b.renderer, b.view.alpha))
    }

    @Test fun backendFactory() {
        val f = a1_2(ContextHolder(ctx), 0).get() as ContextBackendFactory
        assertEquals(listOf(ctx, 2, 2), listOf(f.context, f.timeSource.kind, f.timeBase.kind))
    }

    fun service() = MeasurementService(MeasurementPreferences(ctx.getSharedPreferences("m", 0)),
        MeasurementLogger("Meas"), MeasurementConfig(setOf()), EventRecorder(), SessionTracker()).also {
        // Marks the components initialized and seeds 9 ms of engagement, so later checks show
        // whether that time is reset or kept.
        listOf(it.preferences, it.logger, it.eventRecorder).forEach { c -> c.initialized = true }
        it.sessionTracker().engagementMillis = 9
    }

    fun session(v: MeasurementService) = a1_2(SessionController(v, Thread.currentThread()).apply { initialized = true }, 0)

    fun state(v: MeasurementService) = with(v.preferences) { listOf(startNewSession.get(), lastActiveTime.get(),
        sessionId.get(), v.sessionTracker().engagementMillis, v.eventRecorder.events.size) }

    @Test fun measurementSessions() {
        val v = service()
        val s = session(v)
        v.preferences.sessionReferrer.set("ref")
        val am = Shadows.shadowOf(ctx.getSystemService(ActivityManager::class.java))
        // Importance 400 is IMPORTANCE_CACHED and 100 is IMPORTANCE_FOREGROUND.
        val info = { i: Int -> listOf(ActivityManager.RunningAppProcessInfo("p", Process.myPid(), null).apply { importance = i }) }
        am.setProcesses(info(400))
        s.i()
        assertEquals(listOf(true, 0L, 0L, 9L, 0), state(v))
        s.k(now, 5)
        // A session starts at now, with id now / 1000, engagement reset and two events logged.
        assertEquals(listOf(false, now, now / 1000, 0L, 2), state(v))
        val e = v.eventRecorder.events
        // The first event carries elapsed time 5 and the session id, the second carries the stored
        // referrer, and the _sid user property matches.
        assertEquals(listOf("_s", 5L, now / 1000, "_ssr", "ref", now / 1000), listOf(e[0].name, e[0].elapsedRealtime,
            e[0].params.getLong("_sid"), e[1].name, e[1].params.getString("_ffr"), v.eventRecorder.userProperties["_sid"]!!.value))
        v.enabled = false
        v.sessionTracker().engagementMillis = 9
        v.preferences.startNewSession.set(true)
        s.n(now + 1, 0)
        // While disabled nothing moves, not even the pending startNewSession flag.
        assertEquals(listOf(true, now, now / 1000, 9L, 2), state(v))
        v.enabled = true
        s.k(now + 1000, 0)
        s.k(now + 2000, 0)
        // The two extra events and the id (now + 1000) / 1000, which equals now / 1000 + 1, come
        // from the first call; the second only advances lastActiveTime.
        assertEquals(listOf(false, now + 2000, now / 1000 + 1, 9L, 4), state(v))
        v.preferences.lastActiveTime.set(0)
        am.setProcesses(info(100))
        s.i()
        // With lastActiveTime cleared and the process in the foreground, a fifth event "_s" is
        // expected with elapsed time 0.
        assertEquals("_s" to 0L, e[4].name to e[4].elapsedRealtime)
    }

    @Test fun debugLogging() {
        val s = a1_2(MeasurementOwner(), service())
        assertFalse(s.j())
        ShadowLog.setLoggable("Meas", Log.DEBUG)
        assertTrue(s.j())
    }
}
