package errors

import android.util.Log

object ErrorReporter {
    fun report(error: Throwable) { Log.e("ErrorReporter", error.message, error) }
}
