/*
 * Drives font resolution through DispatchLambda kind 22 and result caching through kind 23.
 * resolve wraps a family, weight and style in a FontRequest, invokes kind 22 over the shared
 * resolver with a callback that ignores its argument, and unwraps the FontResult. pick makes one
 * candidate per weight, named by that weight, so the returned value names the chosen face. The
 * resolver's load lambda logs every candidate in loads and returns null for the file "bad". The
 * test expects Typeface.MONOSPACE from its other lambda whenever a load fails.
 */
package app.dispatch

import android.graphics.Typeface
import coroutines.CoroutineScope
import font.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import requestcache.FontRequestHolder

@RunWith(RobolectricTestRunner::class)
class DispatchLambdaFontTest {
    private val loads = ArrayList<FontCandidate>()
    private val resolver = FontResolver(AsyncFontLoader(AsyncFontCache(), object : CoroutineScope {}),
        { loads.add(it); if (it.file == "bad") null else it.file }, { Typeface.MONOSPACE }, SystemFonts(PlatformTypefaces()))

    private fun resolve(family: Any?, weight: Int, style: Int = 0) =
        (DispatchLambda(22, resolver, FontRequest(family, FontWeight(weight), style, 0)).invoke { _: Any? -> } as FontResult).value

    private fun pick(weight: Int, vararg weights: Int) = resolve(FontListSource(weights.map { FontCandidate("$it", FontWeight(it)) }), weight)

    @Test fun resolvesTypefaces() {
        assertEquals("serif", shadowOf(resolve(GenericFontSource("serif"), 700, 1) as Typeface).fontDescription.familyName)
        assertTrue(resolve(null, 700) is Typeface)
        // Expected picks: below 400 the nearest lighter face wins (350 → 300), and the nearest
        // heavier only when none is lighter (300 → 400). At 700 the nearest heavier wins (800),
        // and the nearest lighter only when none is heavier (600).
        assertEquals("300", pick(350, 200, 300, 400, 500))
        assertEquals("400", pick(300, 400, 500))
        assertEquals("800", pick(700, 500, 600, 800, 900))
        assertEquals("600", pick(700, 500, 600))
        val faces = listOf(FontCandidate("u", FontWeight(400)), FontCandidate("i", FontWeight(400), 1))
        assertEquals("u", resolve(FontListSource(faces.reversed()), 400))
        assertEquals("i", resolve(FontListSource(faces), 400, 1))
        // Style outranks weight: the italic 400 face beats the upright face that matches 700
        // exactly.
        assertEquals("i", resolve(FontListSource(listOf(FontCandidate("u", FontWeight(700)), faces[1])), 700, 1))
        val failed = FontListSource(listOf(FontCandidate("bad", FontWeight(400))))
        assertSame(Typeface.MONOSPACE, resolve(failed, 400))
        // The second failing request must not load again, and loads shows the file was tried once,
        // so the failure is remembered.
        assertSame(Typeface.MONOSPACE, resolve(failed, 400))
        assertEquals(1, loads.count { it.file == "bad" })
        // A bare String is not a family the resolver accepts.
        assertThrows(IllegalStateException::class.java) { resolve("serif", 400) }
    }

    @Test fun cachesLoadResults() {
        val holder = FontRequestHolder()
        val request = FontRequest(null, FontWeight.NORMAL, 0, 0)
        val result = FontLoadResult(Typeface.SERIF, true)
        DispatchLambda(23, holder, request).invoke(result)
        // Passes only if a fresh request with FontWeight(400) equals the one built with
        // FontWeight.NORMAL.
        assertSame(result, holder.resultCache.g(FontRequest(null, FontWeight(400), 0, 0)))
        // A failed result removes the entry stored just before it.
        DispatchLambda(23, holder, request).invoke(FontLoadResult(null, false))
        assertNull(holder.resultCache.g(request))
    }
}
