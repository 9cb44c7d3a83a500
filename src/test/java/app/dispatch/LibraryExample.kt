/*
 * Runs three library calls once and prints their results. The first is a consent state kept in an
 * EnumMap. The second is the alternative names that DispatchAction kind 16 derives from an enum
 * descriptor. The third is the typeface that DispatchLambda kind 22 picks among weights 300, 500
 * and 800.
 */
package app.dispatch

import android.graphics.Typeface
import androidx.appcompat.widget.a1_2
import coroutines.CoroutineScope
import font.AsyncFontCache
import font.AsyncFontLoader
import font.FontCandidate
import font.FontListSource
import font.FontRequest
import font.FontResolver
import font.FontResult
import font.FontWeight
import font.PlatformTypefaces
import font.SystemFonts
import measurement.ConsentSource
import measurement.ConsentType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import serialdescriptors.SerialKinds
import serialinternal.GeneratedDescriptor
import serialjson.NameAnnotation
import serialjson.SchemaContext
import java.util.EnumMap

/** Calls the library as the rest of the app does and prints what it computes. Run with -Dtest=LibraryExample. */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() {
        val consent = a1_2(EnumMap<ConsentType, ConsentSource>(ConsentType::class.java))
        consent.o(ConsentType.AD_STORAGE, ConsentSource.MANIFEST)
        consent.m(ConsentType.ANALYTICS_STORAGE, 0)
        println("consent string: $consent")

        val colour = GeneratedDescriptor("Colour", SerialKinds.ENUM)
        // RED carries two alternative names and GREEN one, so the output shows both cases.
        colour.addElement("RED", false, listOf(NameAnnotation("red", "r")))
        colour.addElement("GREEN", false, listOf(NameAnnotation("green")))
        println("alternative names: ${DispatchAction(16, colour, SchemaContext())()}")

        val resolver = FontResolver(AsyncFontLoader(AsyncFontCache(), object : CoroutineScope {}),
            { it.file }, { Typeface.DEFAULT }, SystemFonts(PlatformTypefaces()))
        val fonts = FontListSource(listOf(300, 500, 800).map { FontCandidate("font-$it.ttf", FontWeight(it)) })
        // For weight 700 the rule checked in DispatchLambdaFontTest picks the heavier 800 face.
        // The load lambda returns the file name, so font-800.ttf is the expected output.
        val typeface = DispatchLambda(22, resolver, FontRequest(fonts, FontWeight(700), 0, 0)).invoke { _: Any? -> }
        println("typeface for weight 700: ${(typeface as FontResult).value}")
    }
}
