package support

import android.content.Context
import android.widget.EditText
import timebase.TimeBase
import timesource.TimeSource

class ContextBackendFactory(val context: Context, val timeSource: TimeSource, val timeBase: TimeBase)

class EditTextHelper(val editText: EditText)
