/*
 * Sends one method call to the app's Flutter channel under Robolectric, with no Dart side.
 * callChannel passes a MethodCall through the activity's binary messenger with a
 * MethodChannel.Result that stores whichever reply comes, then pumps the main looper until one
 * arrives. ChannelError and NOT_IMPLEMENTED turn error and notImplemented replies into values that
 * assertEquals can compare. EsimStart builds MainActivity, configures the eUICC shadow from system
 * properties and prints the reply.
 */
package app.esim

import android.os.Looper
import com.punketech.mollysim.android.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shadows.ShadowEuiccDownload

/**
 * A data class, so error replies compare by value.
 */
data class ChannelError(val code: String, val message: String?, val detail: Any?)

const val NOT_IMPLEMENTED = "notImplemented"

/** Plays the Dart side: sends one method call on MainActivity's channel and idles the main looper until the reply. */
fun callChannel(activity: MainActivity, method: String, arguments: Any? = null): Any? {
    var reply: Any? = null
    // Kept apart from reply because success(null) is a valid answer.
    var answered = false
    val result = object : MethodChannel.Result {
        override fun success(result: Any?) { reply = result; answered = true }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            reply = ChannelError(errorCode, errorMessage, errorDetails); answered = true
        }
        override fun notImplemented() { reply = NOT_IMPLEMENTED; answered = true }
    }
    activity.flutterEngine!!.dartExecutor.binaryMessenger.send(MainActivity.CHANNEL, MethodCall(method, arguments), result)
    // Ten seconds of wall time; with no reply, check fails with the method name instead of the
    // test hanging.
    val deadline = System.currentTimeMillis() + 10_000
    while (!answered && System.currentTimeMillis() < deadline) {
        // Runs what is queued on the main looper, where the reply may arrive; the short sleep lets
        // other threads post first.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    check(answered) { "no reply to $method" }
    return reply
}

/**
 * Starts the app as Flutter would and sends the method call given by -Dmethod (and -Dargs=key=value,...).
 * The eUICC stand-in takes -Dfeature, -Denabled (true by default) and -DresultCode (0, OK).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowEuiccDownload::class])
class EsimStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only "true", in any letter case, enables a flag; a missing or non-numeric resultCode
        // gives 0.
        ShadowEuiccDownload.configure(
            activity,
            System.getProperty("feature", "true").toBoolean(),
            System.getProperty("enabled", "true").toBoolean(),
            Integer.getInteger("resultCode", 0),
        )
        // "a=1,b=2" becomes {a=1, b=2}. A part without '=' maps to itself, values cannot hold
        // commas, and a missing -Dargs sends null arguments.
        val arguments = System.getProperty("args")?.split(',')?.associate { it.substringBefore('=') to it.substringAfter('=') }
        println(callChannel(activity, System.getProperty("method", "getEsimStatus"), arguments))
    }
}
