/*
 * Answers Flutter method-channel calls for eSIM status, device brand and model, profile activation
 * and opening Settings. Each call runs on one background thread, and every reply is posted back
 * through a main-looper handler. Activation builds an LPA activation code and asks EuiccManager to
 * download the subscription. It then blocks the worker thread on a latch until a one-off broadcast
 * receiver reports the outcome or three minutes pass. The receiver and the result PendingIntent
 * share an action string unique to each call, so only that download's callbacks are matched.
 */
package app.esim

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.euicc.DownloadableSubscription
import android.telephony.euicc.EuiccManager

import com.punketech.mollysim.android.MainActivity

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Opens native eSIM provisioning and reports only whether Android completed the operation.
 */
class NativeEsimPlugin(private val activity: MainActivity) : MethodChannel.MethodCallHandler {
    private val context: Context = activity.applicationContext
    /**
     * Because there is a single thread, a blocking activation delays every later call, even
     * getEsimStatus, until it finishes.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val euiccManager: EuiccManager? =
        context.getSystemService(EuiccManager::class.java)

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        executor.execute {
            try {
                val reply: Any? = when (call.method) {
                    "getEsimStatus" -> mapOf("status" to esimStatus())
                    "getSettingsMapping" ->
                        mapOf("brand" to Build.MANUFACTURER, "model" to Build.MODEL, "hasMapping" to false)
                    "activate" -> {
                        // Arguments that are not a map become an empty map, so smdp and matchingId
                        // turn into empty strings and activate's require rejects them.
                        val arguments = call.arguments as? Map<*, *> ?: emptyMap<String, Any>()
                        activate(
                            smdp = arguments["smdp"] as? String ?: "",
                            matchingId = arguments["matchingId"] as? String ?: "",
                            confirmationCode = arguments["confirmationCode"] as? String,
                        )
                    }
                    "openSettings" -> mapOf("opened" to openSettings())
                    else -> {
                        mainHandler.post { result.notImplemented() }
                        // Returning here skips the success post below, so the result is answered
                        // only once.
                        return@execute
                    }
                }
                // Flutter results must be delivered on the main thread.
                mainHandler.post { result.success(reply) }
            } catch (error: NativeEsimException) {
                // activate's check and require throw IllegalStateException or
                // IllegalArgumentException, which fall to the generic NATIVE_ESIM_FAILED branch
                // rather than this one.
                mainHandler.post { result.error(error.errorCode, error.message, error.detail) }
            } catch (error: Exception) {
                mainHandler.post {
                    result.error("NATIVE_ESIM_FAILED", "Native eSIM operation failed", error.message)
                }
            }
        }
    }

    /**
     * No eUICC feature or no manager gives notSupported, as does any exception from isEnabled
     * other than a SecurityException.
     */
    fun esimStatus(): String {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC)) {
            return "notSupported"
        }
        val manager = euiccManager ?: return "notSupported"
        return try {
            if (manager.isEnabled) "ready" else "supportedButDisabled"
        } catch (_: SecurityException) {
            "supportedButProvisioningUnavailable"
        } catch (_: Exception) {
            "notSupported"
        }
    }

    fun activate(smdp: String, matchingId: String, confirmationCode: String?): Map<String, Any> {
        check(esimStatus() == "ready") { "Native eSIM provisioning is unavailable" }
        val manager = euiccManager ?: throw IllegalStateException("Native eSIM service is unavailable")
        require(smdp.isNotEmpty() && matchingId.isNotEmpty()) { "Activation data is incomplete" }

        // For example, smdp "host", matchingId "ABC" and confirmation "1234" give
        // "LPA:1$host$ABC$1234"; a null or empty confirmation code omits the last segment.
        val activationCode = buildString {
            append("LPA:1$")
            append(smdp)
            append('$')
            append(matchingId)
            if (!confirmationCode.isNullOrEmpty()) {
                append('$')
                append(confirmationCode)
            }
        }
        val subscription = DownloadableSubscription.forActivationCode(activationCode)
        val action = "${context.packageName}.NATIVE_ESIM_RESULT.${System.nanoTime()}"
        val completed = CountDownLatch(1)
        val resultReceived = AtomicBoolean(false)
        // The resolution path runs at most once, so a second resolvable error is taken as the
        // final result. resultReceived lets only the first final result set succeeded and release
        // the latch.
        val resolutionAttempted = AtomicBoolean(false)
        var succeeded = false
        var errorCode = "NATIVE_ESIM_UNAVAILABLE"

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receivedContext: Context, intent: Intent) {
                if (intent.action != action) return
                if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR &&
                    !resolutionAttempted.getAndSet(true)
                ) {
                    // Let Android ask the user to resolve the error; the outcome arrives on the same action.
                    try {
                        // The fresh PendingIntent uses the same action, so the resolved outcome
                        // returns to this receiver; returning keeps the latch waiting. If this
                        // throws, the resolvable error is reported as a failure.
                        manager.startResolutionActivity(activity, 0, intent, createResultIntent(action))
                        return
                    } catch (_: Exception) {
                        // Report the unresolved error below.
                    }
                }
                if (!resultReceived.compareAndSet(false, true)) return
                succeeded = resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK
                completed.countDown()
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(action))
        }

        try {
            manager.downloadSubscription(subscription, true, createResultIntent(action))
            // If no final broadcast arrives within three minutes, errorCode becomes
            // RESULT_UNCERTAIN. A received non-OK result keeps NATIVE_ESIM_UNAVAILABLE.
            if (!completed.await(3, TimeUnit.MINUTES)) {
                errorCode = "RESULT_UNCERTAIN"
            }
        } finally {
            // runCatching stops an unregister failure from replacing the download's own outcome or
            // exception.
            runCatching { context.unregisterReceiver(receiver) }
        }

        if (!succeeded) throw NativeEsimException(errorCode)

        return mapOf("success" to true)
    }

    fun openSettings(): Boolean {
        // Data roaming settings are tried first, then wireless settings; the first one that starts
        // returns true.
        for (intent in listOf(
            Intent("android.settings.DATA_ROAMING_SETTINGS"),
            Intent(Settings.ACTION_WIRELESS_SETTINGS),
        )) {
            try {
                activity.startActivity(intent)
                return true
            } catch (_: Exception) {
                // Try the next Settings destination.
            }
        }
        return false
    }

    fun createResultIntent(action: String): PendingIntent {
        // FLAG_MUTABLE on Android 12 and later lets the system add its result extras to the
        // broadcast intent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }
        // The request code comes from the action, so the download and resolution intents for one
        // call map to the same PendingIntent, which FLAG_UPDATE_CURRENT refreshes. setPackage
        // limits delivery to this app.
        return PendingIntent.getBroadcast(
            context,
            action.hashCode(),
            Intent(action).setPackage(context.packageName),
            flags,
        )
    }
}
