// Stand-in for an androidx LRU cache class: g get, k put, l remove, handed on to android.util.LruCache.
package androidx.recyclerview.widget

import android.util.LruCache

class m0_2(maxSize: Int) {
    private val cache = LruCache<Any, Any>(maxSize)
    fun g(key: Any): Any? = cache.get(key)
    fun k(key: Any, value: Any): Any? = cache.put(key, value)
    fun l(key: Any): Any? = cache.remove(key)
}
