package maps

class KeyValueMap {
    private val map = HashMap<Any, Any>()
    fun get(key: Any): Any? = map[key]
    fun set(key: Any, value: Any) { map[key] = value }
}

class MutableItemSet {
    val items = LinkedHashSet<Any?>()
    fun add(element: Any?) = items.add(element)
}
