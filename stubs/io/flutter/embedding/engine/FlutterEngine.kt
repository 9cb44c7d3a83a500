// Stand-in for Flutter's engine: no Dart VM runs; it holds the executor whose messenger carries method calls.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(val context: Context) {
    val dartExecutor = DartExecutor()
}
