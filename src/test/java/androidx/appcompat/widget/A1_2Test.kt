/*
 * Plain JVM tests for a1_2, built from a parameter list, a handler lambda, a consent map, a long
 * array and spring settings.
 */
package androidx.appcompat.widget

import animation.SpringAnimator
import collection.GrowableLongList
import measurement.*
import measurement.ConsentSource.*
import measurement.ConsentType.*
import org.junit.Assert.*
import org.junit.Test
import storage.CorruptDataException
import java.util.EnumMap

class A1_2Test {
    @Test fun queryParameter() {
        val p = ArrayList<String>()
        a1_2(p, 0).a("q k", "a b&c")
        // The value is form-encoded, with space as + and & as %26, while the key stays as given.
        assertEquals(listOf("q k=a+b%26c"), p)
    }

    @Test fun corruptData() {
        assertEquals("new:bad", a1_2 { e: CorruptDataException -> "new:" + e.message }.d(CorruptDataException("bad")))
    }

    @Test fun consentSettings() {
        val map = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        map[AD_STORAGE] = TCF
        val s = a1_2(map)
        map[AD_STORAGE] = MANIFEST
        s.m(ANALYTICS_STORAGE, -20)
        s.m(AD_USER_DATA, 0)
        // Taken before the later updates. The MANIFEST entry never shows, so the map was copied
        // when s was built.
        val codes = s.toString()
        s.m(ANALYTICS_STORAGE, 7)
        s.o(AD_USER_DATA, INITIALIZATION)
        // Builds the expected string: a leading 1, then each given source's code in order.
        fun c(vararg x: ConsentSource) = "1" + x.joinToString("") { it.code().toString() }
        assertEquals(c(TCF, API, API, UNSET), codes)
        assertEquals(c(TCF, UNSET, INITIALIZATION, UNSET), s.toString())
    }

    @Test fun longList() {
        val list = a1_2(longArrayOf(4, 5, 6)).b as GrowableLongList
        assertArrayEquals(longArrayOf(4, 5, 6), list.content.copyOf(list.count))
        val empty = a1_2(null as LongArray?).b as GrowableLongList
        // A null array gives an empty list with room for 16.
        assertEquals(0 to 16, empty.count to empty.content.size)
    }

    @Test fun springLookup() {
        val s = a1_2(0.5f, 200f)
        val spring = s.get(0) as SpringAnimator
        // The same instance comes back for any index, here 0 and 9.
        assertSame(spring, s.get(9))
        assertEquals(listOf(0.5f, 200f, 0.01f), listOf(spring.dampingRatio, spring.stiffness, spring.threshold))
    }
}
