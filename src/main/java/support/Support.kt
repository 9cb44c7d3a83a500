/*
 * Collects small support pieces: a holder of context and time settings, an EditText wrapper, a
 * descriptor builder and a one-shot task queue.
 */
package support

import android.content.Context
import android.widget.EditText
import serialdescriptors.SerialDescriptor
import serialdescriptors.SerialKind
import serialinternal.GeneratedDescriptor
import timebase.TimeBase
import timesource.TimeSource

class ContextBackendFactory(val context: Context, val timeSource: TimeSource, val timeBase: TimeBase)

class EditTextHelper(val editText: EditText)

object DescriptorBuilders {
    /**
     * The builder's return value is discarded, and the descriptor itself comes back once builder
     * has added its elements.
     */
    fun build(serialName: String, kind: SerialKind, typeParameters: Array<SerialDescriptor>, builder: (GeneratedDescriptor) -> Any?): SerialDescriptor =
        GeneratedDescriptor(serialName, kind, typeParameters).also { builder(it) }
}

// Runs, once and in order, the tasks added before initialize; a throwing task stops it there.
object Initializer {
    private val tasks = ArrayList<() -> Unit>()
    fun add(task: () -> Unit) { tasks += task }
    /**
     * Each task is removed before it runs, so a task that throws is not rerun, and tasks added
     * meanwhile still run in this pass.
     */
    fun initialize() { while (tasks.isNotEmpty()) tasks.removeAt(0)() }
}
