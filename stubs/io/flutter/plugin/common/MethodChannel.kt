// Stand-in for Flutter's method channel API: the Dart side's calls arrive as plain objects, not encoded messages.
package io.flutter.plugin.common

/**
 * BinaryMessenger keeps one handler per channel name, set through MethodChannel; send hands each
 * call to it or answers notImplemented.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

/** Keeps each channel's handler by name; the host side sends method calls to a channel with [send]. */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(call, result)
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)
}
