package font

import android.graphics.Typeface
import android.os.Build
import androidx.recyclerview.widget.m0_2
import coroutines.CoroutineScope
import maps.KeyValueMap

data class FontWeight(val weight: Int) : Comparable<FontWeight> {
    override fun compareTo(other: FontWeight) = weight.compareTo(other.weight)
    companion object { val NORMAL = FontWeight(400); val MEDIUM = FontWeight(500) }
}

// A font file of a family; style 0 is upright, anything else italic.
data class FontCandidate(val file: String, val weight: FontWeight, val style: Int = 0)
class DefaultFontSource
class GenericFontSource(val name: String)
class TypefaceRef(val typeface: Typeface)
class LoadedFontSource(val typefaceRef: TypefaceRef)
class FontListSource(val fonts: List<FontCandidate>)
data class FontRequest(val family: Any?, val weight: FontWeight, val style: Int, val synthesis: Int)
data class FontCacheKey(val font: FontCandidate)
class FontCacheValue(val value: Any?)
open class FontLoadResult(val value: Any?, private val cacheable: Boolean) { fun isCacheable() = cacheable }
class FontResult(value: Any?, cacheable: Boolean) : FontLoadResult(value, cacheable)
class FontLoadingHandle(val task: FontLoadingTask) : FontLoadResult(task.initial, false)

fun interface PlatformFontLoader { fun loadBlocking(font: FontCandidate): Any? }
class AsyncFontCache { val lock = Any(); val resultCache = m0_2(16); val permanentCache = KeyValueMap() }
class AsyncFontLoader(val cache: AsyncFontCache, val scope: CoroutineScope)
class SystemFonts(val resolver: PlatformTypefaces)
class FontResolver(val asyncLoader: AsyncFontLoader, val platformLoader: PlatformFontLoader, val fallback: (FontRequest) -> Any?, val systemFonts: SystemFonts)

class PlatformTypefaces {
    fun resolveDefault(weight: FontWeight, style: Int): Any? = createTypeface(Typeface.DEFAULT, weight.weight, style != 0)
    fun resolveGeneric(source: GenericFontSource, weight: FontWeight, style: Int): Any? =
        createTypeface(Typeface.create(source.name, Typeface.NORMAL), weight.weight, style != 0)
}

// Before API 28 only bold (weight 600 and up) and italic can be asked for.
fun createTypeface(base: Typeface, weight: Int, italic: Boolean): Typeface =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Typeface.create(base, weight, italic)
    else Typeface.create(base, (if (weight >= 600) Typeface.BOLD else 0) or (if (italic) Typeface.ITALIC else 0))

// Loads the pending fonts in order, caching each outcome but a loader exception, and hands on the first that loads (else initial).
class FontLoadingTask(val pending: List<*>, val initial: Any?, val request: FontRequest, val cache: AsyncFontCache,
                      val onAsyncLoad: Function1<Any?, Any?>, val platformLoader: PlatformFontLoader) {
    fun run() {
        for (font in pending) {
            val key = FontCacheKey(font as FontCandidate)
            val loaded = try { platformLoader.loadBlocking(font) } catch (e: Exception) { continue }
            synchronized(cache.lock) {
                if (loaded == null) cache.permanentCache.set(key, FontCacheValue(null)) else cache.resultCache.k(key, FontCacheValue(loaded))
            }
            if (loaded != null) { onAsyncLoad(loaded); return }
        }
        onAsyncLoad(initial)
    }
}
class FontLoadCoroutine(val task: FontLoadingTask, val completion: Any?) : () -> Unit { override fun invoke() = task.run() }
