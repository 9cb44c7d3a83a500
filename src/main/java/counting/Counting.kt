package counting

class Counter(var count: Int = 0) {
    fun get() = count
}
