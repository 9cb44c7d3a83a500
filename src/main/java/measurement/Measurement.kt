package measurement

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

/** Consent categories; declaration order is the order of the serialized consent string. */
enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

/** Where a consent value came from, each with its own one-character code. */
enum class ConsentSource(private val code: Char) {
    UNSET('-'), TCF('0'), API('1'), MANIFEST('2'), INITIALIZATION('3');
    fun code() = code
}

enum class MeasurementFlags { USE_ELAPSED_REALTIME }

class MeasurementOwner

/** A part of the measurement service that may only be used once it is initialized. */
open class Component {
    var initialized = false
    fun checkInitialized() = check(initialized) { "${javaClass.simpleName} is not initialized" }
}

class StoredValue<T>(private val read: () -> T, private val write: (T) -> Unit) {
    fun get() = read()
    fun set(value: T) = write(value)
}

/** Session state persisted in [prefs]; a session expires [sessionTimeoutMillis] after the last activity. */
class MeasurementPreferences(private val prefs: SharedPreferences, private val sessionTimeoutMillis: Long = 1_800_000L) : Component() {
    private fun <T> stored(read: SharedPreferences.() -> T, write: SharedPreferences.Editor.(T) -> Unit) =
        StoredValue({ prefs.read() }, { prefs.edit().apply { write(it) }.apply() })
    val startNewSession = stored({ getBoolean("start_new_session", false) }, { putBoolean("start_new_session", it) })
    val lastActiveTime = stored({ getLong("last_active_time", 0L) }, { putLong("last_active_time", it) })
    val sessionId = stored({ getLong("session_id", 0L) }, { putLong("session_id", it) })
    val sessionReferrer = stored<String?>({ getString("session_referrer", null) }, { putString("session_referrer", it) })
    fun isSessionExpired(now: Long) = now - lastActiveTime.get() > sessionTimeoutMillis
}

class LogChannel(private val tag: String, private val priority: Int) {
    fun log(message: String) { if (Log.isLoggable(tag, priority)) Log.println(priority, tag, message) }
    fun logValue(value: Any?, message: String) = log("$message: $value")
}

class MeasurementLogger(private val tag: String) : Component() {
    val verbose = LogChannel(tag, Log.VERBOSE)
    fun getLogTag() = tag
}

class MeasurementConfig(private val enabledFlags: Set<MeasurementFlags>) {
    fun isFlagEnabled(scope: String?, flag: MeasurementFlags) = flag in enabledFlags
}

/** Tracks engagement within the current session. */
class SessionTracker {
    var engagementMillis = 0L
    fun resetSession() { engagementMillis = 0L }
}

data class UserProperty(val name: String, val origin: String, val timestamp: Long, val value: Any?)

data class Event(val name: String, val origin: String, val timestamp: Long, val elapsedRealtime: Long, val params: Bundle)

/** Keeps the user properties (latest per name) and events it is given. */
class EventRecorder : Component() {
    val userProperties = HashMap<String, UserProperty>()
    val events = ArrayList<Event>()
    fun setUserProperty(timestamp: Long, value: Any?, origin: String, name: String) {
        userProperties[name] = UserProperty(name, origin, timestamp, value)
    }
    fun logEvent(timestamp: Long, elapsedRealtime: Long, params: Bundle, origin: String, name: String) {
        events += Event(name, origin, timestamp, elapsedRealtime, params)
    }
}

class MeasurementService(
    val preferences: MeasurementPreferences, val logger: MeasurementLogger, val config: MeasurementConfig,
    val eventRecorder: EventRecorder, private val tracker: SessionTracker, var enabled: Boolean = true,
) {
    fun sessionTracker() = tracker
    fun isEnabled() = enabled
    companion object {
        @JvmStatic fun ensureInitialized(p: MeasurementPreferences) = p.checkInitialized()
        @JvmStatic fun ensureLoggerReady(l: MeasurementLogger) = l.checkInitialized()
        @JvmStatic fun ensureRecorderReady(r: EventRecorder) = r.checkInitialized()
    }
}

/** Owns sessions; its work must run on [workerThread] and only once it is initialized. */
class SessionController(val service: MeasurementService, private val workerThread: Thread) : Component() {
    fun checkOnWorkerThread() = check(Thread.currentThread() === workerThread) { "Not called on the worker thread" }
}
