/*
 * Adds synthesized bold or italic to a typeface when the chosen font cannot supply them, and
 * passes any non-Typeface through unchanged.
 */
package synthesis

import android.graphics.Typeface
import font.FontCandidate
import font.FontWeight
import font.createTypeface

// synthesis bits: 1 weight, 2 style.
object TypefaceSynthesis {
    fun apply(synthesis: Int, typeface: Any?, font: FontCandidate, weight: FontWeight, style: Int): Any? {
        if (typeface !is Typeface) return typeface
        // For example, a weight of 700 on a 400 font with bit 1 set gives bold, while a 600 font
        // or a 500 request does not.
        val bold = synthesis and 1 != 0 && weight.weight >= 600 && font.weight.weight < 600
        val italic = synthesis and 2 != 0 && style != font.style
        if (!bold && !italic) return typeface
        return createTypeface(typeface, if (bold) weight.weight else font.weight.weight, if (italic) style != 0 else font.style != 0)
    }
}
